/*
 * Entity that takes image sizes and textures from an EFileSystem, keyed by folder and file ID, and
 * draws them through the shared sprite batch. The Y axis and the rotation direction are mirrored
 * both when converting to SCML coordinates and when drawing.
 */
package com.prilanor.engine;

import android.util.Pair;

/* Entity that draws its images from an EFileSystem 
 */

public class EEntity extends Entity {
	/**
	 * Returns the previous file system so the caller can restore it; file_system must be set
	 * before any draw or dimension lookup.
	 */
	FileSystem setFileSystem(EFileSystem fs) {
		FileSystem old = file_system;
		file_system = fs;
		return old;
	}

	EEntity(Data data, int entity_id) {
		super(data, entity_id, 0, 0);
	}
	
	EEntity(Data data, int entity_id, int anim_id) {
		super(data, entity_id, anim_id, 0);
	}
	
	EEntity(Data data, int entity_id, int anim_id, int time) {
		super(data, entity_id, anim_id, time);
	}
	
	EEntity() {
		super();
	}

	EFileSystem file_system;

	@Override
	void convert_to_SCML_coords(float[] x, float[] y, float[] angle) {
		// Mirrors in place through one-element arrays used as out-parameters; e.g. y 10 and angle
		// 30 become -10 and 330.
		y[0] = -y[0];
		angle[0] = 360.0f - angle[0];
	}

	@Override
	Pair<Integer, Integer> getImageDimensions(int folderID, int fileID) {
		return file_system.getImageDimensions(folderID,fileID);
	}

	@Override
	void draw_internal(int folderID, int fileID, float x, float y, float angle,
			float scale_x, float scale_y) {
		// Drawn size is texture size times scale, e.g. a 64-wide image at scale_x 0.5 draws 32
		// wide. The pivot is the image's half size, and the rotation is mirrored and converted to
		// radians.
		Texture2D img = file_system.getImage(folderID, fileID);
		float newXSize = scale_x*img.Width;
		float newYSize = scale_y*img.Height;
		GameActivity listener = (GameActivity)GameActivity.listener;
		GameActivity.spriteBatch.Draw(img,
					 new Rectangle(x, -y, newXSize, newYSize),
					 null,
					 this.sceneColor,
					 MathHelper.toRadians(360.0f - angle),
					 new Vector2(img.halfWidth, img.halfHeight),
					 SpriteEffects.None, 0);
	}
}
