/*
 * Reads a Spriter .scml document into id-keyed maps of folders, files, entities and animations,
 * which Entity then reads to play and draw. The constructor finds the stream: the APK assets or
 * the expansion zip first, then external storage. It parses the stream with the platform DOM
 * parser and passes the root to load, which calls loadAnimation for each animation. The num and
 * children helpers are shared by every step: a missing or unparsable attribute takes a default,
 * and only direct children are visited. If opening or parsing fails, the error is logged and the
 * maps stay empty.
 */
package com.prilanor.engine;

import android.os.Environment;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/* Parsed Spriter (.scml) file: folders of image files and entities with their animations.
 * Only what Entity needs to play and draw the animations is kept.
 */

public class Data {

	String name = "";
	/**
	 * TreeMaps iterate in ascending id order; Entity.currentKey walks the mainline in that order
	 * and stops at the first key past the current time.
	 */
	Map<Integer, Folder> folders = new TreeMap<Integer, Folder>();
	Map<Integer, Entity> entities = new TreeMap<Integer, Entity>();

	static class Folder {
		int id;
		Map<Integer, File> files = new TreeMap<Integer, File>();

		static class File {
			int id;
			String name;
			String type;
			int width;
			int height;
			float pivot_x;
			float pivot_y;
		}
	}

	static class Entity {
		int id;
		Map<Integer, Animation> animations = new TreeMap<Integer, Animation>();
	}

	static class Animation {
		int id;
		String name;
		int length;
		String looping;
		Map<Integer, MainlineKey> mainline = new TreeMap<Integer, MainlineKey>();
		Map<Integer, Timeline> timelines = new TreeMap<Integer, Timeline>();

		static class MainlineKey {
			int id;
			int time;
			Map<Integer, Ref> bone_refs = new TreeMap<Integer, Ref>();
			Map<Integer, Ref> object_refs = new TreeMap<Integer, Ref>();
		}

		/** A bone_ref or object_ref: points at a key of a timeline; parent is a bone_ref id or -1. */
		static class Ref {
			int id;
			int parent;
			int timeline;
			int key;
			int z_index;
		}

		static class Timeline {
			int id;
			Map<Integer, TimelineKey> keys = new TreeMap<Integer, TimelineKey>();
		}

		/** Pivots are NaN when the object does not set them, so the file's pivot applies. */
		static class TimelineKey {
			int id;
			int time;
			int spin;
			boolean has_object;
			int folder;
			int file;
			float pivot_x;
			float pivot_y;
			Transform transform;
		}
	}

	Data(String filename) {
		name = filename;
		InputStream is = null;
		try {
			// In SD card mode the assets and the zip are skipped and the file is read from
			// external storage only.
			if (!GameActivity.onSDCard) {
				try {
					// Any failure here, such as a missing asset or no expansion file, is swallowed
					// so that the external storage path below is tried instead.
					GameActivity game = (GameActivity)GameActivity.listener;
					if (game.dataIsInZip)
						is = game.expansionFile.getInputStream(filename);
					else
						is = game.getAssets().open(filename);
				} catch (Exception e) {
					is = null;
				}
			}
			if (is == null) {
				// No separator is added between GameActivity.Direcory and filename.
				String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
				is = new FileInputStream(dir + "/" + GameActivity.Direcory + filename);
			}
			load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement());
		} catch (Exception e) {
			Log.w("PrilaNorEngine", "SCML failed to load \"" + filename + "\": " + e);
		} finally {
			// The stream is closed on success and on failure; errors while closing are ignored.
			try {
				if (is != null) is.close();
			} catch (Exception e) {}
		}
	}

	private void load(Element root) {
		for (Element f : children(root, "folder")) {
			Folder folder = new Folder();
			folder.id = (int)num(f, "id", 0);
			for (Element e : children(f, "file")) {
				Folder.File file = new Folder.File();
				file.id = (int)num(e, "id", 0);
				file.name = e.getAttribute("name");
				// Files without a type attribute count as images.
				file.type = e.hasAttribute("type") ? e.getAttribute("type") : "image";
				file.width = (int)num(e, "width", 0);
				file.height = (int)num(e, "height", 0);
				file.pivot_x = num(e, "pivot_x", 0.0f);
				// A file without pivot attributes gets pivot x 0 and pivot y 1.
				file.pivot_y = num(e, "pivot_y", 1.0f);
				// A duplicate id replaces the earlier entry, here and in every map below.
				folder.files.put(file.id, file);
			}
			folders.put(folder.id, folder);
		}
		for (Element en : children(root, "entity")) {
			Entity entity = new Entity();
			entity.id = (int)num(en, "id", 0);
			for (Element an : children(en, "animation"))
				loadAnimation(entity, an);
			entities.put(entity.id, entity);
		}
	}

	private void loadAnimation(Entity entity, Element an) {
		Animation anim = new Animation();
		anim.id = (int)num(an, "id", 0);
		anim.name = an.getAttribute("name");
		anim.length = (int)num(an, "length", 0);
		// A missing looping attribute counts as "true"; Entity loops on any value except "false".
		anim.looping = an.hasAttribute("looping") ? an.getAttribute("looping") : "true";
		for (Element ml : children(an, "mainline")) {
			for (Element k : children(ml, "key")) {
				Animation.MainlineKey key = new Animation.MainlineKey();
				key.id = (int)num(k, "id", 0);
				key.time = (int)num(k, "time", 0);
				for (Element r : children(k, "bone_ref")) {
					Animation.Ref ref = ref(r);
					key.bone_refs.put(ref.id, ref);
				}
				for (Element r : children(k, "object_ref")) {
					Animation.Ref ref = ref(r);
					key.object_refs.put(ref.id, ref);
				}
				anim.mainline.put(key.id, key);
			}
		}
		for (Element tl : children(an, "timeline")) {
			Animation.Timeline timeline = new Animation.Timeline();
			timeline.id = (int)num(tl, "id", 0);
			for (Element k : children(tl, "key")) {
				Animation.TimelineKey key = new Animation.TimelineKey();
				key.id = (int)num(k, "id", 0);
				key.time = (int)num(k, "time", 0);
				// The spin defaults to 1 and is passed to Transform.lerp as the turning direction.
				key.spin = (int)num(k, "spin", 1);
				List<Element> objs = children(k, "object");
				key.has_object = !objs.isEmpty();
				// A bone key is read like an object but keeps has_object false, so Entity.draw
				// skips it while boneTransform can still use it as a parent.
				if (!key.has_object) objs = children(k, "bone");
				// A key holding neither an object nor a bone is not stored, so a Ref that points
				// at it gets null from the timeline.
				if (objs.isEmpty()) continue;
				Element o = objs.get(0);
				key.folder = (int)num(o, "folder", 0);
				key.file = (int)num(o, "file", 0);
				// NaN marks a pivot the key does not set, so Entity.draw uses the file's pivot.
				key.pivot_x = num(o, "pivot_x", Float.NaN);
				key.pivot_y = num(o, "pivot_y", Float.NaN);
				key.transform = new Transform(num(o, "x", 0), num(o, "y", 0), num(o, "angle", 0),
						num(o, "scale_x", 1), num(o, "scale_y", 1));
				timeline.keys.put(key.id, key);
			}
			anim.timelines.put(timeline.id, timeline);
		}
		entity.animations.put(anim.id, anim);
	}

	private static Animation.Ref ref(Element e) {
		Animation.Ref ref = new Animation.Ref();
		ref.id = (int)num(e, "id", 0);
		// A parent of -1 places the ref directly under the entity's base transform.
		ref.parent = (int)num(e, "parent", -1);
		ref.timeline = (int)num(e, "timeline", 0);
		ref.key = (int)num(e, "key", 0);
		ref.z_index = (int)num(e, "z_index", 0);
		return ref;
	}

	private static float num(Element e, String attr, float def) {
		String s = e.getAttribute(attr);
		// For a missing attribute, getAttribute returns an empty string and the default is used;
		// "abc" also falls back through the catch below.
		if (s.length() == 0) return def;
		try {
			// Callers cast to int, so "12.7" becomes 12.
			return Float.parseFloat(s);
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/** Direct child elements with the given tag (getElementsByTagName would also return grandchildren). */
	private static List<Element> children(Node parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(tag))
				list.add((Element)n);
		return list;
	}

	/**
	 * Resets the object to the state of a failed load: no name, no folders, no entities.
	 */
	void clear() {
		name = "";
		folders.clear();
		entities.clear();
	}
}
