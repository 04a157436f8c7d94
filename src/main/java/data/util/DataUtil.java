/*
 * Prints a CategoricalDataModel to standard output, either as a fixed-width table framed with '+'
 * characters or as tab-separated text with a header line followed by one line per sample.
 */
package data.util;

import data.model.CategoricalDataModel;

import java.util.stream.IntStream;

public class DataUtil {
    /**
     * Each column's width is the longest of its header and all its values; values are read by
     * position j in each sample's array, not through getAttributeOffsets.
     */
    public static void showDataset(CategoricalDataModel data) {
        int attrCount = data.getNumberOfAttributes();
        int[] sizes = new int[attrCount+1];

        data.getSamples().stream().forEach(s -> {
            for (int j = 0; j < attrCount; j++) {
                sizes[j] = Math.max(sizes[j], s.getAttributeValues()[j].length());
            }
            sizes[attrCount] = Math.max(sizes[attrCount], s.getTargetValue().length());
        });

        for (int i = 0; i < attrCount; i++) {
            sizes[i] = Math.max(sizes[i], data.getAttributeNames()[i].length());
        }
        sizes[attrCount] = Math.max(sizes[attrCount], data.getTargetName().length());

        // Each cell prints as "+ " + value + " " (width + 3) and the target cell ends with " +"
        // instead (width + 4), giving sum + 3·attrCount + 4; for one attribute of width 5 and a
        // target of width 3 that is 8 + 3 + 4 = 15.
        int totalWidth = (attrCount + 1) * 2 + attrCount + 2 + IntStream.of(sizes).sum();

        String[] formats = new String[attrCount + 1];
        for (int i = 0; i < attrCount; i++) {
            // Left-aligned and padded to the column width so every row lines up under the header.
            formats[i] = "%-" + sizes[i] + "s";
        }
        formats[attrCount] = "%-" + sizes[attrCount] + "s";

        // Capacity estimate: three border lines plus the header line, plus one line per sample,
        // each totalWidth characters and a newline.
        StringBuilder sb = new StringBuilder((4+data.getSamples().size()) * (totalWidth+1));
        sb.append("+".repeat(totalWidth)).append('\n');
        for (int i = 0; i < attrCount; i++) {
            sb.append("+ ").append(String.format(formats[i], data.getAttributeNames()[i])).append(' ');
        }
        sb.append("+ ").append(String.format(formats[attrCount], data.getTargetName())).append(" +\n");
        sb.append("+".repeat(totalWidth)).append('\n');

        data.getSamples().stream().forEach(s -> {
            for (int j = 0; j < attrCount; j++) {
                sb.append("+ ").append(String.format(formats[j], s.getAttributeValues()[j])).append(' ');
            }
            sb.append("+ ").append(String.format(formats[attrCount], s.getTargetValue())).append(" +\n");
        });

        sb.append("+".repeat(totalWidth)).append('\n');

        // println adds a newline after the buffer's own trailing one, so a blank line follows the
        // table.
        System.out.println(sb);
    }

    /**
     * Writes the names line and then the samples with tabs between fields, without comment lines.
     */
    public static void showDatasetAsFile(CategoricalDataModel data) {
        int attrCount = data.getNumberOfAttributes();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < attrCount; i++) {
            sb.append(data.getAttributeNames()[i]).append('\t');
        }
        sb.append(data.getTargetName()).append("\n");
        data.getSamples().stream().forEach(s -> {
            for (int j = 0; j < attrCount; j++) {
                sb.append(s.getAttributeValues()[j]).append('\t');
            }
            sb.append(s.getTargetValue()).append("\n");
        });
        System.out.println(sb);
    }
}
