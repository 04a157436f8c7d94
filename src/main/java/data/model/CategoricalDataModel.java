/*
 * Holds a categorical dataset: named attribute columns, a named target column and a list of
 * samples, together with the sorted distinct values of each attribute and of the target, gathered
 * once in the constructor. Attributes are read from each sample through an offset table, so a
 * model can expose a subset or reordering of the sample columns without copying samples. Optional
 * links to a referent and a parent model let derived models point back to the models they came
 * from.
 */
package data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CategoricalDataModel {
    private String[] attributeNames;
    /**
     * Entry i is the column in each sample's attributeValues array that holds attribute i; for
     * offsets {2, 0}, attribute 0 is read from column 2 and attribute 1 from column 0.
     */
    private int[] attributeOffsets;
    private String targetName;
    private List<CategoricalDataSample> samples;
    /**
     * One TreeSet per attribute, in attribute order, so values come out sorted; filled only in the
     * constructor, so later changes to the sample list are not reflected.
     */
    private List<Set<String>> distinctAttributeValues = new ArrayList<>();
    private Set<String> distinctTargetValues = new TreeSet<>();
    private CategoricalDataModel referentDataModel;
    private CategoricalDataModel parentDataModel;
    /**
     * Maps name to position; if two attributes share a name, the later position wins.
     */
    private Map<String, Integer> attributeIndexes;

    public CategoricalDataModel(CategoricalDataModel referentDataModel, CategoricalDataModel parentDataModel, String[] attributeNames, int[] attributeOffsets, String targetName, List<CategoricalDataSample> samples) {
        this.referentDataModel = referentDataModel;
        this.parentDataModel = parentDataModel;
        this.attributeNames = attributeNames;
        this.attributeOffsets = attributeOffsets;
        this.targetName = targetName;
        this.samples = samples;

        attributeIndexes = new HashMap<>();
        for (int i = 0; i < attributeNames.length; i++) {
            distinctAttributeValues.add(new TreeSet<>());
            attributeIndexes.put(attributeNames[i], i);
        }

        // Goes through every sample once, reading each attribute via its offset, so each offset
        // must be a valid column of every sample.
        for (CategoricalDataSample s : samples) {
            for (int i = 0; i < attributeNames.length; i++) {
                distinctAttributeValues.get(i).add(s.getAttributeValues()[attributeOffsets[i]]);
            }

            distinctTargetValues.add(s.getTargetValue());
        }
    }

    public int getAttributeIndex(String name) {
        // An unknown name yields null from the map, and unboxing it to int throws
        // NullPointerException.
        return attributeIndexes.get(name);
    }

    public CategoricalDataModel getParentDataModel() {
        return parentDataModel;
    }

    /**
     * A model created without a referent reports itself, so callers always get a non-null model.
     */
    public CategoricalDataModel getReferentDataModel() { return referentDataModel == null ? this : referentDataModel; }
    public int getNumberOfAttributes() { return attributeNames.length; }
    public int[] getAttributeOffsets() { return attributeOffsets; }
    public String[] getAttributeNames() { return attributeNames; }
    public String getTargetName() {
        return targetName;
    }
    public List<CategoricalDataSample> getSamples() {
        return samples;
    }
    public Set<String> getDistinctAttributeValues(int attributeIndex) { return distinctAttributeValues.get(attributeIndex); }
    public Set<String> getDistinctTargetValues() { return distinctTargetValues; }
}
