/*
 * Locates a room's UserSettings.xml inside an application bundle folder named after networkName,
 * converts the XML to JSON and reads the history flag, the history folder and preferred seats from
 * GameSettings. locateSettingsFile searches once and caches the result, null included, and each
 * query then rereads and reparses the file. A missing file, a missing Settings root or a read or
 * parse error makes a query return false, an empty list or a default seat. The two diagnostic
 * tasks get method references back into this reader.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.util.DirectoryFilter;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.jetbrains.annotations.Nullable;

public class UserSettingsReader {
	private final String networkName;
	/**
	 * Set even when the search finds nothing, so a missing file is not searched for again.
	 */
	private boolean located = false;
	private File settingsFile;
	private final List<DiagnosticTask> diagnostics;

	public UserSettingsReader(String networkName) {
		this.networkName = networkName;
		this.diagnostics = createDiagnostics();
	}

	/**
	 * Called from the constructor. The tasks hold method references and read settings only when
	 * they run.
	 */
	private List<DiagnosticTask> createDiagnostics() {
		return ImmutableList.of(
				new HandHistoryEnabledDiagnostic(networkName, this::isHistoryEnabled),
				new PreferredSeatTask(networkName, this::getPreferredSeat)
		);
	}

	private boolean isHistoryEnabled() {
		File settingsFile = locateSettingsFile();
		if (settingsFile == null) {
			return false;
		}

		try {
			String content = Files.asCharSource(settingsFile, Charsets.UTF_8).read();
			JSONObject jsonObject = XML.toJSONObject(content);

			// A file without a Settings root is logged as a warning. Missing deeper keys throw
			// JSONException instead and are logged as errors.
			if (jsonObject.opt("Settings") == null) {
				Log.warning("Can't read " + networkName + " user settings in file: " + settingsFile);
				return false;
			}

			// Only the value 1 counts as enabled; 0 or any other number gives false.
			return jsonObject
					.getJSONObject("Settings")
					.getJSONObject("UserSettings")
					.getJSONObject("GameSettings")
					.getJSONObject("HandHistory")
					.getInt("IsEnableHistory") == 1;
		} catch (IOException | JSONException e) {
			Log.error("Unable to load " + networkName + " settings: " + e.getMessage() + " from " + settingsFile);
			Log.error(e);
			return false;
		}
	}

	public List<DiagnosticTask> getDiagnostics() {
		return diagnostics;
	}

	/**
	 * Returns at most one path, the HandHistory HistoryPath value. A missing file, root or key, or
	 * a read error, leaves the list empty.
	 */
	public ImmutableList<String> findHistoryPaths() {
		List<String> result = new ArrayList<>();

		File settingsFile = locateSettingsFile();
		if (settingsFile == null) {
			return ImmutableList.of();
		}

		try {
			String content = Files.asCharSource(settingsFile, Charsets.UTF_8).read();
			JSONObject jsonObject = XML.toJSONObject(content);

			if (jsonObject.opt("Settings") == null) {
				Log.warning("Can't read " + networkName + " user settings in file: " + settingsFile);
				return ImmutableList.copyOf(result);
			}

			result.add(jsonObject
					.getJSONObject("Settings")
					.getJSONObject("UserSettings")
					.getJSONObject("GameSettings")
					.getJSONObject("HandHistory")
					.getString("HistoryPath"));
		} catch (IOException | JSONException e) {
			Log.error("Unable to load " + networkName + " settings: " + e.getMessage());
			Log.error(e);
		}

		return ImmutableList.copyOf(result);
	}

	public PreferredSeat getPreferredSeat(TableSize tableSize) {
		// Default example: six players gives 6 / 2 = seat 3, and nine players gives (9 + 1) / 2 =
		// seat 5.
		File settingsFile = locateSettingsFile();
		// middle seat of the table, rounded up for odd table sizes
		PreferredSeat defaultSeat = PreferredSeat.of((tableSize.maxPlayers() % 2 == 0 ? tableSize.maxPlayers() : tableSize.maxPlayers() + 1) / 2);

		if (settingsFile == null) {
			Log.info("No preferred seat found, forcing to default seat.");
			return defaultSeat;
		}

		try {
			String content = Files.asCharSource(settingsFile, Charsets.UTF_8).read();
			JSONObject jsonObject = XML.toJSONObject(content);

			if (jsonObject.opt("Settings") == null) {
				Log.warning("Can't read " + networkName + " user settings in file: " + settingsFile);
				return defaultSeat;
			}

			// The key is built from the player count, e.g. Table6 for six players. A missing key
			// throws and falls back to the default.
			int i = jsonObject
					.getJSONObject("Settings")
					.getJSONObject("UserSettings")
					.getJSONObject("GameSettings")
					.getJSONObject("PreferredSeat")
					.getInt("Table" + tableSize.maxPlayers());

			// Zero or negative values are treated as unset and replaced by the middle seat.
			if (i <= 0) {
				return defaultSeat;
			}

			return PreferredSeat.of(i);
		} catch (IOException | JSONException e) {
			Log.error("Unable to load " + networkName + " settings: " + e.getMessage() + " from " + settingsFile);
			Log.error(e);
			return defaultSeat;
		}
	}

	@Nullable
	private File findSettingsFile() {
		// The search root sits inside the application bundle named after networkName. If that root
		// does not exist, the search ends with null.
		File candidateFolder = new File("/Applications/" + networkName + ".app/Contents/Resources/Users");
		if (!candidateFolder.exists()) {
			return null;
		}

		List<File> candidateFiles = new ArrayList<>();
		// listFiles returns null on an I/O error, which is handled here as having no subfolders.
		File[] directories = candidateFolder.listFiles(new DirectoryFilter());
		if (directories != null) {
			for (File directory : directories) {
				File candidate = new File(directory, "UserSettings.xml");
				if (candidate.exists()) {
					candidateFiles.add(candidate);
				}
			}
		}

		if (candidateFiles.isEmpty()) {
			Log.warning("No UserSettings.xml file found for " + networkName + " in sub-folders of " + candidateFolder);
			return null;
		}

		if (candidateFiles.size() == 1) {
			return candidateFiles.get(0);
		} else {
			Log.warning("Found more than one UserSettings.xml file for " + networkName + "; Using most recently modified file.");
			for (File settingsFile : candidateFiles) {
				Log.warning("Detected file: " + settingsFile.toString());
			}

			// Keeps the newer file of each pair. On equal timestamps the later file in listing
			// order wins, because the comparison is strict.
			Optional<File> result = candidateFiles.stream()
					.reduce((f1, f2) -> f1.lastModified() > f2.lastModified() ? f1 : f2);

			return result.orElse(null);
		}
	}

	/**
	 * synchronized, so concurrent first calls run findSettingsFile only once and all see the same
	 * cached file.
	 */
	private synchronized File locateSettingsFile() {
		if (!located) {
			settingsFile = findSettingsFile();
			if (settingsFile != null) {
				Log.info("Detected settings file for " + networkName + ": " + settingsFile);
			}
			located = true;
		}

		return settingsFile;
	}
}
