// Stand-in for the voice-command analyser library's command matcher (com.soldatra.pvmoran);
// its table is stubs/moran/command.txt, which the splash extracts from assets/moran/moran.zip.
package com.soldatra.pvmoran;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Matches tab-separated stems against the table lines "code<TAB>stem stem|stem ...": a phrase
 * matches when its words stand in the stems in that order; the longest matching phrase wins.
 */
public class moranCommand {

	public moranCommand(Context context) {
	}

	public String GetProtocolFromCommand(String strCommand) {
		String[] stems = strCommand.split("\t");
		String code = "";
		int best = 0;
		File table = new File(Environment.getExternalStorageDirectory(), "SendToCar/command.txt");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(table), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] entry = line.split("\t");
				if (line.startsWith("#") || entry.length < 2)
					continue;
				for (String phrase : entry[1].split("\\|")) {
					String[] words = phrase.trim().split(" +");
					if (words.length > best && InOrder(words, stems)) {
						best = words.length;
						code = entry[0];
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return code;
	}

	private static boolean InOrder(String[] words, String[] stems) {
		int i = 0;
		for (String stem : stems)
			if (i < words.length && stem.equals(words[i]))
				i++;
		return i == words.length;
	}
}
