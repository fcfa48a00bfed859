/*
 * Serializes FileJson entries as a JSON array under the key held in name, which can be changed
 * before toString is called.
 */
package cn.quavilix.file.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONValue;

/**
 * A DirList answer: {"<name>":[file, ...]}.
 */
public final class FileList {
	public String name = "mata";
	public List<FileJson> files = new ArrayList<FileJson>();

	@Override
	public String toString() {
		return "{\"" + name + "\":" + JSONValue.toJSONString(files) + "}";
	}
}
