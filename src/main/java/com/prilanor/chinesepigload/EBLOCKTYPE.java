/*
 * Eight block kinds: five colours, then ROW, JOKER and COLUMN.
 */
package com.prilanor.chinesepigload;

public enum EBLOCKTYPE { BLUE, PINK, GREEN,  YELLOW, RED, ROW, JOKER, COLUMN }
