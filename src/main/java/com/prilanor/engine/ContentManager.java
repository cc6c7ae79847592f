/*
 * Tracks textures in a fixed table of 1000 slots, where a texture's ID is its slot index and a
 * null texture marks a free slot. Plain loads take the first free slot. Managed texture and font
 * loads are reference-counted by case-insensitive name, so repeated requests share one object.
 * deleteTexture frees slots, and the bulk makeReady and goSleep walk every occupied slot to
 * restore or release textures, with isLoaded recording which state each is in.
 */
package com.prilanor.engine;

import java.util.Vector;

public class ContentManager {

	/**
	 * Slot entry; isManaged tells deleteTexture to go through the reference count instead of
	 * disposing at once.
	 */
	class TextureObj {
		boolean isManaged;
		Texture2D texture;

		TextureObj() {
			this.isManaged = false;
			this.texture = null;
		}
	};

	/**
	 * count is the number of outstanding LoadManagedTexture2D calls for this name.
	 */
	class ManagedTexture2D {
		String name;

		Texture2D texture;
		int count;

		ManagedTexture2D() {
			this.count = 0;
		}
	};
	
	class ManagedSpriteFont {
		String name;

		SpriteFont font;
		int count;

		ManagedSpriteFont() {
			this.count = 0;
		}
	};

	final int maxTextureObjects = 1000;
	GameActivity mainGame;
	TextureObj[] textureObjects;
	Vector<ManagedTexture2D> managedTextureList = new Vector<ManagedTexture2D>();
	Vector<ManagedSpriteFont> managedSpriteFontList = new Vector<ManagedSpriteFont>();

	ContentManager(GameActivity mGame) {
		textureObjects = new TextureObj[maxTextureObjects];
		for (int i = 0; i < maxTextureObjects; ++i)
			textureObjects[i] = new TextureObj();

		mainGame = mGame;
	}
	
	/**
	 * Sets textureScaleFactor to 1 only for the duration of the load, then restores the caller's
	 * value. Returns null when every slot is taken.
	 */
	public Texture2D LoadTexture2DInRAMOnly(String name) {
		for (int i = 0; i < maxTextureObjects; ++i) {
			if (textureObjects[i].texture == null) {
				
				float textureScale = mainGame.textureScaleFactor;
				mainGame.textureScaleFactor = 1.0f;
				textureObjects[i].texture =  Texture2D.loadTexture2DinRAMOnly(mainGame, name);
				mainGame.textureScaleFactor = textureScale;
				
				textureObjects[i].texture.file = name;
				textureObjects[i].texture.isLoaded = true;
				textureObjects[i].texture.ID = i;

				return textureObjects[i].texture;
			}
		}

		return null;
	}

	/**
	 * Only the first free slot is tried: if that load returns null, the loop breaks and the method
	 * returns null, leaving the slot free.
	 */
	public Texture2D LoadTexture2D(String name) {
		for (int i = 0; i < maxTextureObjects; ++i) {
			if (textureObjects[i].texture == null) {
				textureObjects[i].texture = Texture2D.loadTexture2D(mainGame, name, GameActivity.onSDCard);

				if (textureObjects[i].texture != null) {
					textureObjects[i].texture.file = name;
					textureObjects[i].texture.isLoaded = true;
					textureObjects[i].texture.ID = i;

					return textureObjects[i].texture;
				}
				break;
			}
		}

		return null;
	}

	/**
	 * A cached name gets its count raised and returns the same font. A new font is stored with
	 * count 1. A failed load is not cached, so the next call retries it.
	 */
	public SpriteFont LoadSpriteFont(String name) {

		for (ManagedSpriteFont managedFont : managedSpriteFontList) {
			if (managedFont.name.equalsIgnoreCase(name)) {
				managedFont.count++;
				return managedFont.font;
			}
		}

		SpriteFont result = loadSpriteFont(name);

		if (result == null)
			return null;

		else {
			ManagedSpriteFont newItem = new ManagedSpriteFont();
			newItem.font = result;
			newItem.name = "" + name;
			newItem.count = 1;
			managedSpriteFontList.add(newItem);
		}

		return result;
	}
	
	SpriteFont loadSpriteFont(String name) {
		return  SpriteFont.loadSpriteFont(mainGame, this, name);
	}
	

	/**
	 * Same sharing scheme as fonts, plus marking the slot isManaged so deleteTexture decrements
	 * the count instead of disposing.
	 */
	public Texture2D LoadManagedTexture2D(String name) {

		for (ManagedTexture2D managedTexture : managedTextureList) {
			if (managedTexture.name.equalsIgnoreCase(name)) {
				managedTexture.count++;
				return managedTexture.texture;
			}
		}

		Texture2D result = LoadTexture2D(name);

		if (result == null)
			return null;

		else {
			ManagedTexture2D newItem = new ManagedTexture2D();
			newItem.texture = result;
			newItem.name = "" + name;
			newItem.count = 1;
			managedTextureList.add(newItem);
			textureObjects[result.ID].isManaged = true;
		}

		return result;

	}

	/**
	 * Clears Sprite's last texture and VBO and the activity's currentTexture first, so none of
	 * them still points at the texture being freed.
	 */
	public void deleteTexture(Texture2D texture) {
		Sprite.lasttexture = null;
		Sprite.lastVBO = null;
		mainGame.currentTexture = -1;

		// A managed texture is disposed only when its count drops below 1. Returning right after
		// remove stops the for-each from going on over the list it just changed.
		if (textureObjects[texture.ID].isManaged) {
			for (ManagedTexture2D managedTexture : managedTextureList) {
				if (managedTexture.name.equalsIgnoreCase(texture.file)) {
					managedTexture.count--;
					if (managedTexture.count < 1) {
						textureObjects[texture.ID].texture.dispose();
						textureObjects[texture.ID].texture = null;
						managedTextureList.remove(managedTexture);
						return;
					}
				}
			}
		} else {
			textureObjects[texture.ID].texture.dispose();
			textureObjects[texture.ID].texture = null;
		}

	}

	public void makeReady(Texture2D texture) {
		if (!textureObjects[texture.ID].texture.isLoaded) {

			textureObjects[texture.ID].texture.makeReady();

			textureObjects[texture.ID].texture.isLoaded = true;
		}
	}

	public void goSleep(Texture2D texture) {
		if (textureObjects[texture.ID].texture.isLoaded) {

			textureObjects[texture.ID].texture.goSleep();
			textureObjects[texture.ID].texture.isLoaded = false;
		}
	}

	/**
	 * Also rewrites each ID to its slot index, keeping ID and slot in step.
	 */
	public void makeReady() {
		for (int i = 0; i < maxTextureObjects; ++i)
			if (textureObjects[i].texture != null) {

				if (!textureObjects[i].texture.isLoaded) {

					textureObjects[i].texture.makeReady();
					textureObjects[i].texture.isLoaded = true;
					textureObjects[i].texture.ID = i;

				}
			}
	}

	/**
	 * Marks every occupied texture as not loaded without calling goSleep, so the next makeReady()
	 * reloads them all.
	 */
	public void clearReadyForce() {
		for (int i = 0; i < maxTextureObjects; ++i)
			if (textureObjects[i].texture != null) {

				textureObjects[i].texture.isLoaded = false;
				textureObjects[i].texture.ID = i;

			}
	}

	public void goSleep() {
		for (int i = 0; i < maxTextureObjects; ++i)
			if (textureObjects[i].texture != null) {

				if (textureObjects[i].texture.isLoaded) {

					textureObjects[i].texture.goSleep();
					textureObjects[i].texture.isLoaded = false;

				}
			}
	}
}
