package com.prilanor.engine;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/* One entity of a Data playing one of its animations. Subclasses supply the renderer:
 * coordinate conversion, image sizes and the actual drawing.
 */

public class Entity {

	Data data;
	int entity = -1;
	int animation = -1;
	int time = 0;
	FileSystem file_system;
	Color sceneColor = Color.White;

	/**
	 * Ascending z_index: lower values are drawn first and lie underneath. The sort is stable, so
	 * equal values keep their id order.
	 */
	private static final Comparator<Data.Animation.Ref> BY_Z = new Comparator<Data.Animation.Ref>() {
		@Override
		public int compare(Data.Animation.Ref a, Data.Animation.Ref b) {
			return a.z_index < b.z_index ? -1 : (a.z_index > b.z_index ? 1 : 0);
		}
	};

	Entity() {
	}

	Entity(Data data, int entity_id, int animation, int time) {
		this.data = data;
		this.entity = entity_id;
		this.animation = animation;
		this.time = time;
		// update(0) brings a start time into range: a looping animation of length 1000 with time
		// 1200 gives 200.
		update(0);
	}

	Data.Animation getAnimation(int anim_id) {
		Data.Entity e = data == null ? null : data.entities.get(entity);
		return e == null ? null : e.animations.get(anim_id);
	}

	void startAnimation(int anim_id) {
		animation = anim_id;
		time = 0;
	}

	/** Unknown names leave the entity without an animation (-1), so it draws nothing. */
	void startAnimation(String name) {
		Data.Entity e = data == null ? null : data.entities.get(entity);
		animation = -1;
		time = 0;
		if (e == null) return;
		for (Data.Animation a : e.animations.values()) {
			if (a.name.equals(name)) {
				animation = a.id;
				return;
			}
		}
	}

	private static boolean loops(Data.Animation a) {
		// Anything but the exact string "false" loops, including an absent attribute (stored as
		// "true").
		return !"false".equals(a.looping);
	}

	/** Advances by ms milliseconds; wraps around when looping, otherwise holds at the end. */
	void update(int ms) {
		Data.Animation a = getAnimation(animation);
		if (a == null) return;
		time += ms;
		if (!loops(a)) {
			if (time > a.length) time = a.length;
		} else if (a.length > 0) {
			// With length 1000, a time of 950 plus 100 ms gives 50.
			time %= a.length;
		}
	}

	/** The last mainline key that has started at the current time. */
	private Data.Animation.MainlineKey currentKey(Data.Animation a) {
		Data.Animation.MainlineKey current = null;
		for (Data.Animation.MainlineKey k : a.mainline.values()) {
			// Keys are visited in id order and assumed to rise in time. The first key is taken
			// even if it starts after the current time.
			if (current != null && k.time > time) break;
			current = k;
		}
		return current;
	}

	/** The ref's timeline key, interpolated towards the next key (key 0 after the last when looping). */
	private Transform tween(Data.Animation a, Data.Animation.Ref ref) {
		Data.Animation.Timeline tl = a.timelines.get(ref.timeline);
		Data.Animation.TimelineKey k1 = tl == null ? null : tl.keys.get(ref.key);
		if (k1 == null) return null;
		// The next key is the next id, not the next in time.
		Data.Animation.TimelineKey k2 = tl.keys.get(ref.key + 1);
		if (k2 == null && loops(a)) k2 = tl.keys.get(0);
		if (k2 == null) k2 = k1;

		float t = 0.0f;
		// Equal times give t = 0, so k1 is held.
		if (k2.time > k1.time)
			t = (time - k1.time) / (float)(k2.time - k1.time);
		else if (k2.time < k1.time && a.length > k1.time)
			t = (time - k1.time) / (float)(a.length - k1.time);

		// A copy, so lerp does not change the stored key.
		Transform tr = new Transform(k1.transform.x, k1.transform.y, k1.transform.angle,
				k1.transform.scale_x, k1.transform.scale_y);
		tr.lerp(k2.transform, t, k1.spin);
		return tr;
	}

	/** World transform of a bone: its tween placed under its parent bones, down to base. */
	private Transform boneTransform(Data.Animation a, Data.Animation.MainlineKey key, int bone_id,
			Transform base) {
		Data.Animation.Ref ref = key.bone_refs.get(bone_id);
		Transform bone = ref == null ? null : tween(a, ref);
		if (bone == null) return base;
		bone.apply_parent_transform(ref.parent < 0 ? base : boneTransform(a, key, ref.parent, base));
		return bone;
	}

	/**
	 * Draws the current frame with the entity placed at (x, y) in the renderer's coordinates;
	 * a null color draws untinted.
	 */
	void draw(float x, float y, float angle, float scale_x, float scale_y, Color color) {
		Data.Animation a = getAnimation(animation);
		Data.Animation.MainlineKey key = a == null ? null : currentKey(a);
		if (key == null) return;
		sceneColor = color == null ? Color.White : color;

		// One-element arrays let convert_to_SCML_coords change the values in place.
		float[] bx = {x}, by = {y}, bangle = {angle};
		convert_to_SCML_coords(bx, by, bangle);
		Transform base = new Transform(bx[0], by[0], bangle[0], scale_x, scale_y);

		List<Data.Animation.Ref> refs = new ArrayList<Data.Animation.Ref>(key.object_refs.values());
		Collections.sort(refs, BY_Z);
		for (Data.Animation.Ref ref : refs) {
			Data.Animation.Timeline tl = a.timelines.get(ref.timeline);
			Data.Animation.TimelineKey k = tl == null ? null : tl.keys.get(ref.key);
			if (k == null || !k.has_object) continue;
			Data.Folder folder = data.folders.get(k.folder);
			Data.Folder.File file = folder == null ? null : folder.files.get(k.file);
			if (file == null) continue;

			Transform obj = tween(a, ref);
			obj.apply_parent_transform(ref.parent < 0 ? base : boneTransform(a, key, ref.parent, base));

			// Offset from the pivot to the image centre, scaled and turned with the object.
			float pivot_x = Float.isNaN(k.pivot_x) ? file.pivot_x : k.pivot_x;
			float pivot_y = Float.isNaN(k.pivot_y) ? file.pivot_y : k.pivot_y;
			Pair<Integer, Integer> dims = getImageDimensions(k.folder, k.file);
			int w = dims.first, h = dims.second;
			// 0 by 0 means the renderer knows no size, so the size declared in the file is used.
			if (w == 0 && h == 0) {
				w = file.width;
				h = file.height;
			}
			// With pivot (0, 1), a 100 by 50 image and scale 1, the offset from pivot to centre is
			// (50, -25).
			float[] sx = {-(pivot_x - 0.5f) * w * obj.scale_x};
			float[] sy = {-(pivot_y - 0.5f) * h * obj.scale_y};
			MathHelper.rotate_point(sx, sy, obj.angle, obj.x, obj.y,
					obj.scale_x < 0 ^ obj.scale_y < 0);

			draw_internal(k.folder, k.file, sx[0], sy[0], obj.angle, obj.scale_x, obj.scale_y);
		}
	}

	/** Converts renderer coordinates in place to SCML's (+x right, +y up, +angle counter-clockwise). */
	void convert_to_SCML_coords(float[] x, float[] y, float[] angle) {
	}

	Pair<Integer, Integer> getImageDimensions(int folderID, int fileID) {
		return Pair.create(0, 0);
	}

	/** Draws one image centred on (x, y); all values are in SCML coordinates. */
	void draw_internal(int folderID, int fileID, float x, float y, float angle,
			float scale_x, float scale_y) {
	}
}
