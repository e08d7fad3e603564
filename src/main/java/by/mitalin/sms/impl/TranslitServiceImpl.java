/*
 * Transliterates text char by char with replacement tables loaded lazily from classpath resources
 * named after the scheme. translit normalises the name, then on first use loads and caches the
 * table through loadScheme and readScheme. It then maps each char, keeping any that the table
 * lacks.
 */
package by.mitalin.sms.impl;

import by.mitalin.sms.api.TranslitService;
import by.mitalin.sms.exception.InternalException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TranslitServiceImpl implements TranslitService {

	private static final String FILE_EXT = ".translit";
	private static final String COMMENT_PREFIX = "#";
	private static final String DELIMITER = "=";
	/**
	 * Cache of loaded tables keyed by trimmed, lower-cased scheme name; a name enters it only
	 * after its file has been fully parsed.
	 */
	private final Map<String, Map<String, String>> schemeMap;

	public TranslitServiceImpl() {
		this.schemeMap = new HashMap<String, Map<String, String>>();
	}

	private void readScheme(InputStream inputStream, Map<String, String> scheme) {

		if (scheme == null) {
			throw new IllegalArgumentException("Scheme required.");
		}

		// Scheme files are UTF-8, whatever the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
		// Counts every line read, blank and comment lines too, so error messages point to the
		// file's own line.
		int lineNumber = 1;
		try {
			// Reads up to the end of the stream.
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty()
						|| line.startsWith(COMMENT_PREFIX)) {
					lineNumber++;
					continue;
				}

				// Only the whole line is trimmed, so 'a = b' maps 'a ' to ' b'; lines such as 'ab'
				// or 'a=b=c' fail.
				String[] parts = line.split(DELIMITER);
				if (parts.length != 2) {
					throw new InternalException("Line "
						+ lineNumber + " is invalid.");
				}
				// A repeated key keeps the value from its later line.
				scheme.put(parts[0], parts[1]);
				lineNumber++;
			}
		} catch (IOException e) {
			throw new InternalException(e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				throw new InternalException(e);
			}
		}
	}

	private void loadScheme(String schemeName) {

		if (schemeName == null) {
			throw new IllegalArgumentException("Scheme name required.");
		}

		schemeName = schemeName.trim().toLowerCase();
		if (schemeName.isEmpty()) {
			throw new IllegalArgumentException("Scheme name must not be empty.");
		}

		InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(schemeName + FILE_EXT);
		if (inputStream == null) {
			throw new InternalException("No language scheme found for scheme: " + schemeName);
		}

		Map<String, String> scheme = new HashMap<String, String>();
		readScheme(inputStream, scheme);
		// Stored only after readScheme returns, so a missing or invalid file is tried again on the
		// next call.
		schemeMap.put(schemeName, scheme);
	}

	@Override
	public String translit(String message, String schemeName) {

		if (message == null) {
			throw new IllegalArgumentException("Message required.");
		}

		if (schemeName == null) {
			throw new IllegalArgumentException("Source language required.");
		}

		// schemes are stored under the normalized name used by loadScheme
		schemeName = schemeName.trim().toLowerCase();
		if (!schemeMap.containsKey(schemeName)) {
			loadScheme(schemeName);
		}

		Map<String, String> scheme = schemeMap.get(schemeName);
		StringBuilder sb = new StringBuilder();
		// Keys can only match single chars, since lookup uses one-char substrings; an empty
		// message gives an empty string.
		for (int i = 0; i < message.length(); i++) {
			String c = message.substring(i, i + 1);
			String translit = scheme.get(c);
			sb.append(translit == null ? c : translit);
		}
		return sb.toString();
	}
}
