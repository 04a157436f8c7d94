/*
 * Runs Demo1.main on a four-sample temporary file and compares the whole printed output with the
 * expected ID3 tree, indented two spaces per level. boja is chosen first. crvena still mixes da
 * and ne, so it is split by oblik, while plava holds only da and becomes a leaf. System.out is
 * captured in a buffer and restored in finally.
 */
package scrap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Demo1Test {

	@Test
	void printsTheId3TreeOfAFile(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("d.txt"),
				"boja\toblik\tklasa\ncrvena\tkrug\tda\ncrvena\tkvadrat\tne\nplava\tkrug\tda\nplava\tkvadrat\tda\n");
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			Demo1.main(new String[] {file.toString()});
		} finally {
			System.setOut(old);
		}
		// The final empty element makes every line, including the last, end with the platform line
		// separator.
		String expected = String.join(System.lineSeparator(),
				" Attribute boja",
				" Value = crvena",
				"   Attribute oblik",
				"   Value = krug",
				"     Classify as: da",
				"   Value = kvadrat",
				"     Classify as: ne",
				" Value = plava",
				"   Classify as: da", "");
		assertEquals(expected, out.toString(StandardCharsets.UTF_8));
	}
}
