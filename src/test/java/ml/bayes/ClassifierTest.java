/*
 * Runs Classifier.main end to end on small temporary datasets. Commands are fed through System.in
 * and the Croatian report is read from System.out, and both streams are restored in finally. The
 * assertions check the exact fraction products per class, Laplace smoothing set by a command,
 * rejection of a tuple with the wrong length or an unknown value, and the report of tied MAP
 * hypotheses.
 */
package ml.bayes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassifierTest {

	/**
	 * JUnit fills this field with a fresh temporary directory for each test method and deletes it
	 * afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void classifiesWithExactFractionsAndSmoothing() throws Exception {
		// da: 3 of 5 samples, ne: 2 of 5.
		Path file = Files.writeString(dir.resolve("d.txt"),
				"boja\toblik\tklasa\ncrvena\tkrug\tda\ncrvena\tkvadrat\tda\nplava\tkrug\tda\ncrvena\tkrug\tne\nplava\tkvadrat\tne\n");
		// The script classifies (crvena, krug), sets smoothing to 1, classifies again, then gives
		// a one-element tuple and a tuple with the unseen value zelena, and exits.
		String out = run(file, "(crvena, krug)\nlaplace-smoothing=1\n(crvena, krug)\n(crvena)\n(zelena, krug)\nexit\n");

		// da: 3/5 * 2/3 * 2/3 = 4/15; ne: 2/5 * 1/2 * 1/2 = 1/10.
		assertContains(out, "P(klasa=da) = 3/5");
		assertContains(out, "P(boja=crvena | klasa=da) = 2/3");
		assertContains(out, "3/5 * 2/3 * 2/3 = 4/15");
		assertContains(out, "2/5 * 1/2 * 1/2 = 1/10");
		assertContains(out, "MAP-hipoteza je stoga ona koja uzorak smješta u razred da");
		// alpha 1: da: 3/5 * 3/5 * 3/5 = 27/125; ne: 2/5 * 2/4 * 2/4 = 1/10.
		assertContains(out, "Faktor zaglađivanja postavljen je na: 1.");
		// With alpha 1 and two values of boja, 2/3 becomes (2+1)/(3+2) = 3/5. For ne the
		// denominator is 2+2 = 4, and the result is printed unreduced as 2/4.
		assertContains(out, "P(boja=crvena | klasa=da) = (2+1)/(3+1*2) = 3/5");
		assertContains(out, "3/5 * 3/5 * 3/5 = 27/125");
		assertContains(out, "2/5 * 2/4 * 2/4 = 1/10");
		assertContains(out, "GREŠKA: Ntorka ima pogrešan broj elemenata. Očekivano 2, pronađeno 1.");
		assertContains(out, "zadali ste vrijednost zelena, no ta nije među vrijednostima");
	}

	@Test
	void reportsTiedMapHypotheses() throws Exception {
		// Each value of a occurs once with da and once with ne, so for (x) both classes score 1/2
		// * 1/2 = 1/4 and both must be listed.
		Path file = Files.writeString(dir.resolve("t.txt"), "a\tk\nx\tda\nx\tne\ny\tda\ny\tne\n");
		// quit must end the session just as exit does.
		assertContains(run(file, "(x)\nquit\n"), "Postoji više MAP hipoteza. Uzorak može biti smješten u bilo koji od sljedećih razreda: [da, ne].");
	}

	private static String run(Path file, String input) {
		InputStream oldIn = System.in;
		PrintStream oldOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			// main has to return after the closing command; otherwise this call would block and
			// the streams would never be restored.
			Classifier.main(new String[] {file.toString()});
		} finally {
			System.setIn(oldIn);
			System.setOut(oldOut);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void assertContains(String text, String part) {
		assertTrue(text.contains(part), () -> "missing: " + part + "\n" + text);
	}
}
