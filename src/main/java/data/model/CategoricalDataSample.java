/*
 * Holds one data row as its sequence number, its attribute values (the array is kept as passed,
 * not copied) and its target value; toString gives, for example, "3. [red, big] -> yes".
 */
package data.model;

import java.util.Arrays;

public class CategoricalDataSample {
    private int sampleIndex;
    private String[] attributeValues;
    private String targetValue;

    public CategoricalDataSample(int sampleIndex, String[] attributeValues, String targetValue) {
        this.sampleIndex = sampleIndex;
        this.attributeValues = attributeValues;
        this.targetValue = targetValue;
    }

    public String[] getAttributeValues() {
        return attributeValues;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public int getSampleIndex() { return sampleIndex; }

    @Override
    public String toString() {
        return sampleIndex+". " + Arrays.toString(attributeValues) + " -> " + targetValue;
    }
}
