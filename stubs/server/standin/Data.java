/*
 * Each call rereads the file, so a caller's edits never reach later calls.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The stand-in's data files, under stubs/data (the system property "standin.data" names another
 * folder).
 */
public class Data {

	public final Path dir = Paths.get(System.getProperty("standin.data", "stubs/data"));

	/** A JSON data file, read afresh. */
	public JsonElement json(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)),
				StandardCharsets.UTF_8));
	}

	public byte[] bytes(String name) throws IOException {
		return Files.readAllBytes(dir.resolve(name));
	}
}
