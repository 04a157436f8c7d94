/*
 * Declares access to a source dataset, an attribute index, a list of resulting datasets and a
 * numeric quality.
 */
package data.model;

import java.util.List;

public interface CategoricalAttributeDataSplit {
    CategoricalDataModel getData();
    int getAttributeIndex();
    List<CategoricalDataModel> getSplittedData();
    double getSplitQuality();
}
