/*
 * Checks how DataLoader parses tab-separated lines into a CategoricalDataModel, the exact
 * DataLoaderException messages it gives for malformed input, and loading of the bundled sport.txt.
 * The last test also checks the console report when a file cannot be opened. Each test calls
 * DataLoader statically. The last one swaps System.out for a buffer and restores it in finally, so
 * output from later tests is not lost.
 */
package data.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataLoaderTest {

	@Test
	void skipsCommentsAndBlankLinesAndTakesLastHeaderColumnAsTarget() {
		// Lines starting with #, even after leading spaces, and empty lines must be skipped. The
		// first remaining line is the header, so "a\tb\tc" gives attributes a and b with target c,
		// and the two data rows become samples 0 and 1.
		CategoricalDataModel data = DataLoader.loadFromLines(List.of(
				"# komentar", "", "  # uvučeni komentar", "a\tb\tc", "x\ty\tda", "", "# usput", "x\tz\tne"));
		assertArrayEquals(new String[] {"a", "b"}, data.getAttributeNames());
		assertEquals("c", data.getTargetName());
		assertEquals(2, data.getSamples().size());
		assertEquals("ne", data.getSamples().get(1).getTargetValue());
		assertEquals(1, data.getSamples().get(1).getSampleIndex());
		// Copying into a List checks the order of attribute 1's distinct values (y, then z), not
		// just which values are present.
		assertEquals(List.of("y", "z"), List.copyOf(data.getDistinctAttributeValues(1)));
	}

	@Test
	void rejectsMalformedDatasets() {
		// Only a comment and a blank line are given, so no header remains, hence the "not even
		// attribute name" message.
		assertMessage("Nothing to load (not even attribute name)!", "# samo komentar", "");
		assertMessage("Each column must have nonempty name.", "a\t\tc");
		assertMessage("Name a is used for multiple columns.", "a\ta\tc");
		assertMessage("There must be at least two columns: one atribute and one target.", "a");
		// A single space counts as a missing value; the second data row is sample number 1, and
		// the message names column b.
		assertMessage("Missing value detected for sample number 1, attribute b.", "a\tb\tc", "x\ty\tda", "x\t \tda");
		// Sample numbers in messages start at 0, so the first data row is sample 0.
		assertMessage("A row defining sample 0 has invalid number of columns: 2, expected 3 columns.", "a\tb\tc", "x\tda");
	}

	/**
	 * Passes only if the loader throws this exact exception type with exactly this message.
	 */
	private static void assertMessage(String message, String... lines) {
		DataLoaderException ex = assertThrows(DataLoaderException.class, () -> DataLoader.loadFromLines(List.of(lines)));
		assertEquals(message, ex.getMessage());
	}

	@Test
	void loadsBundledDatasetAndReportsMissingFile() {
		// sport.txt is expected to be found by name alone and to hold 14 samples.
		assertEquals(14, DataLoader.loadInternalOrFile("sport.txt").getSamples().size());

		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			// The try variant is expected to return null and print the exception instead of
			// throwing it, which is why output is captured.
			assertNull(DataLoader.tryLoadInternalOrFile("/nema/takve/datoteke.txt"));
		} finally {
			System.setOut(old);
		}
		String text = out.toString(StandardCharsets.UTF_8);
		assertTrue(text.contains("data.model.DataLoaderException"), text);
		assertTrue(text.contains("Unable to open file."), text);
	}
}
