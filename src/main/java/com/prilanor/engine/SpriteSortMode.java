/*
 * Names five sprite sort modes: back-to-front, deferred, front-to-back, immediate, texture.
 */
package com.prilanor.engine;

public enum SpriteSortMode 
{ 
    BackToFront,
    Deferred,
    FrontToBack,
    Immediate,
    Texture; 
}
