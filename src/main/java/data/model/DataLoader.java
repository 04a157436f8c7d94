/*
 * Builds a CategoricalDataModel from tab-separated text. A name is first looked up as a classpath
 * resource under "data/" and otherwise opened as a filesystem path; the lines are then parsed by
 * loadFromLines, whose first non-comment line names the columns and whose following lines are
 * samples. Failures are raised as DataLoaderException, except in tryLoadInternalOrFile, which
 * prints the exception details and returns null.
 */
package data.model;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class DataLoader {
    /**
     * Catches every exception, prints its class name and message to standard output, and returns
     * null, so callers must check for null.
     */
    public static CategoricalDataModel tryLoadInternalOrFile(String name) {
        try {
            return loadInternalOrFile(name);
        } catch(Exception ex) {
            System.out.println("Došlo je do pogreške pri pokušaju učitavanja datoteke.");
            System.out.println("  Opisnik pogreške: " + ex.getClass().getName());
            System.out.println("  Upisana poruka: " + ex.getMessage());
            return null;
        }
    }

    /**
     * A bundled resource takes precedence: if "data/" + name exists on the classpath, a file of
     * the same name is never read.
     */
    public static CategoricalDataModel loadInternalOrFile(String name) {
        InputStream is = DataLoader.class.getClassLoader().getResourceAsStream("data/"+name);
        if (is == null) {
            try {
                is = Files.newInputStream(Paths.get(name));
            } catch (IOException ex) {
                throw new DataLoaderException("Unable to open file.", ex);
            }
        }

        // try-with-resources closes the stream whichever way it was opened.
        try(InputStream nis = is) {
            return load(nis);
        } catch (IOException ex) {
            throw new DataLoaderException("IO error while loading data.", ex);
        }
    }

    public static CategoricalDataModel load(Path file) {
        try {
            List<String> lines = Files.readAllLines(file);
            return loadFromLines(lines);
        } catch (FileNotFoundException ex) {
            throw new DataLoaderException("Unable to open file.", ex);
        } catch (IOException ex) {
            throw new DataLoaderException("IO error while loading data.", ex);
        }
    }

    /**
     * Decodes as UTF-8 and reads to the end, but leaves closing the stream to the caller.
     */
    public static CategoricalDataModel load(InputStream is) {
        List<String> lines = new BufferedReader(new InputStreamReader(new BufferedInputStream(is), StandardCharsets.UTF_8))
                .lines().collect(Collectors.toList());
        return loadFromLines(lines);
    }

    /**
     * The header is the first line that, after trimming, is non-empty and does not start with '#';
     * its tab-separated names are the attributes, and the last one is the target, so
     * "color\tsize\tclass" gives attributes [color, size] and target class.
     */
    public static CategoricalDataModel loadFromLines(List<String> lines) {
        String[] attributeNames = null;
        String targetName = null;

        Iterator<String> it = lines.iterator();
        String line = null;
        while (it.hasNext()) {
            line = it.next().trim();
            if (!line.isEmpty() && line.charAt(0)!='#') {
                Set<String> unique = new HashSet<>();

                // String.split drops trailing empty strings, so a header ending in a tab loses
                // that column instead of hitting the empty-name check.
                String[] elems = line.split("\t");
                for (int i = 0; i < elems.length; i++) {
                    elems[i] = elems[i].trim();
                    if (elems[i].isEmpty()) throw new DataLoaderException("Each column must have nonempty name.");
                    if (!unique.add(elems[i])) { throw new DataLoaderException("Name " + elems[i] + " is used for multiple columns."); }
                }

                // Checked only after the names were validated, so a one-column header with a blank
                // name reports the empty-name error first.
                if (elems.length<2) {throw new DataLoaderException("There must be at least two columns: one atribute and one target."); }
                attributeNames = Arrays.copyOfRange(elems, 0, elems.length - 1);
                targetName = elems[elems.length - 1];
                break;
            } else {
                line = null;
            }
        }

        // Reached when every line is blank or a comment, including an empty list.
        if (attributeNames == null) throw new DataLoaderException("Nothing to load (not even attribute name)!");

        List<CategoricalDataSample> samples = new ArrayList<>();
        int sampleNo = 0;
        while (it.hasNext()) {
            // Data lines are not trimmed before the comment test, so a line such as " #x" is
            // treated as a sample, not a comment.
            line = it.next();
            if (!line.isBlank() && line.charAt(0)!='#') {
                // Trailing empty fields are dropped by split, so "a\tb\t" with three expected
                // columns yields 2 elements and fails the column-count check, not the
                // missing-value check.
                String[] elems = line.split("\t");

                for(int i = 0; i < elems.length; i++) {
                    elems[i] = elems[i].trim();
                    // An index past the attributes is reported under the target name.
                    if(elems[i].isEmpty()) throw new DataLoaderException("Missing value detected for sample number " + sampleNo + ", attribute " + (i < attributeNames.length ? attributeNames[i] : targetName) + ".");
                }

                if (elems.length != attributeNames.length + 1) throw new DataLoaderException("A row defining sample " + sampleNo + " has invalid number of columns: " + elems.length + ", expected " + (attributeNames.length + 1) + " columns.");

                // sampleNo counts only accepted data rows, not file lines, so indices run 0, 1, 2
                // and so on with no gaps for comments or blanks.
                samples.add(new CategoricalDataSample(sampleNo, Arrays.copyOfRange(elems, 0, elems.length - 1), elems[elems.length - 1]));
                ++sampleNo;
            }
            line = null;
        }

        // Identity offsets (0, 1, …, n-1): attribute i is column i, and the model has no referent
        // or parent, so it is its own referent.
        int[] attributeOffsets = IntStream.range(0, attributeNames.length).toArray();

        return new CategoricalDataModel(null, null, attributeNames, attributeOffsets, targetName, samples);
    }
}
