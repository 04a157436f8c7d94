package ml.trees.id3;

import data.model.CategoricalAttributeDataSplit;
import data.model.CategoricalDataModel;
import data.model.CategoricalDataSample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Opis jedne particije dane na podatkovnom modelu koristenjem nekog od
 * raspolozivih kategorijskih atributa.
 * 
 */
public class ID3DataSplit implements CategoricalAttributeDataSplit {

	private CategoricalDataModel data;
	private int attributeIndex;
	private double informationGain;
	private List<CategoricalDataModel> splittedData;
	private List<String> attributeValues;
	private List<Double> entropies;
	private double startEntropy;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CategoricalDataModel getData() {
		return data;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getAttributeIndex() {
		return attributeIndex;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getSplitQuality() {
		return informationGain;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<CategoricalDataModel> getSplittedData() {
		return splittedData;
	}

	/**
	 * Informacija o mogucim vrijednostima atributa {@link #getAttributeIndex()
	 * attributeIndex}.
	 * 
	 * @return vrijednosti atributa
	 */
	public List<String> getAttributeValues() {
		return attributeValues;
	}

	/**
	 * Informacija o entropijama pojedinih djelova razdiobe, gdje se entropija
	 * pojedine razdiobe odredjuje za ciljnu varijablu Y koristenjem
	 * ciljnih vrijednosti u podatkovnom modelu.
	 * 
	 * @return informacija o entropijama pojedinih djelova razdiobe
	 */
	public List<Double> getEntropies() {
		return entropies;
	}

	/**
	 * Informacija o općoj entropiji za ciljnu varijablu Y na temelju
	 * ulaznih podataka.
	 * 
	 * @return opća entropija
	 */
	public double getStartEntropy() {
		return startEntropy;
	}

	/**
	 * Konstruktor.
	 * 
	 * @param dataModel podatkovni model
	 * @param attributeIndex index atributa prema kojem se vrsi particija
	 */
	public ID3DataSplit(CategoricalDataModel dataModel, int attributeIndex) {
		this.data = dataModel;
		this.attributeIndex = attributeIndex;
		
		// 1. Pronadji dostupne vrijednosti
		// 2. Podaci u djelove
		List<List<CategoricalDataSample>> sublists = new ArrayList<>();
		// Values come from the referent model, looked up by attribute name, because the index in
		// dataModel differs from the index there. A value absent from dataModel's samples still
		// gets an empty part.
		List<String> values = new ArrayList<>(dataModel.getReferentDataModel().getDistinctAttributeValues(dataModel.getReferentDataModel().getAttributeIndex(dataModel.getAttributeNames()[attributeIndex])));
		Map<String, Integer> valueToIndex = new HashMap<>();
		for(int i = 0; i < values.size(); i++) {
			valueToIndex.put(values.get(i), i);
			sublists.add(new ArrayList<>());
		}
		for(CategoricalDataSample s : dataModel.getSamples()) {
			// A sample value missing from the referent's distinct values yields null here, and
			// unboxing then throws NullPointerException.
			int valueIndex = valueToIndex.get(s.getAttributeValues()[dataModel.getAttributeOffsets()[attributeIndex]]);
			sublists.get(valueIndex).add(s);
		}
		
		// 3. Izracunaj pocetnu entropiju
		double startEntropy = entropy(dataModel.getSamples());
		this.startEntropy = startEntropy;
		
		// 4. Izracunaj konacnu entropiju
		// 5. Proracunaj dobit
		double gain = startEntropy;
		List<Double> subEntropies = new ArrayList<>();
		for(int i = 0; i < values.size(); i++) {
			List<CategoricalDataSample> sublist = sublists.get(i);
			double subEntropy = entropy(sublist);
			subEntropies.add(subEntropy);
			// gain = H(S) - sum |Si|/|S| * H(Si). For example, 2 yes and 2 no split into two pure
			// halves gives 1 - 0 - 0 = 1. With no samples this divides 0 by 0 and gain becomes
			// NaN.
			gain -= sublist.size() * subEntropy / dataModel.getSamples().size();
		}
		this.entropies = new ArrayList<>(subEntropies);
		
		// 6. Pripremi odgovarajuce podatkovne modele
		String[] currentAttributeNames = dataModel.getAttributeNames();
		int[] currentAttributeOffsets = dataModel.getAttributeOffsets();
		
		// The split attribute is dropped. The others keep their order and their original offsets,
		// so child models still index the full sample arrays. These arrays are shared by all child
		// models.
		String[] newAttributeNames = new String[currentAttributeNames.length - 1];
		int[] newAttributeOffsets = new int[currentAttributeOffsets.length - 1];
		
		for(int i = 0; i < attributeIndex; i++) {
			newAttributeNames[i] = currentAttributeNames[i];
			newAttributeOffsets[i] = currentAttributeOffsets[i];
		}
		for(int i = attributeIndex + 1; i < currentAttributeNames.length; i++) {
			newAttributeNames[i - 1] = currentAttributeNames[i];
			newAttributeOffsets[i - 1] = currentAttributeOffsets[i];
		}
		
		splittedData = new ArrayList<>();
		// One child per value, in values order, so splittedData.get(i) matches
		// attributeValues.get(i) and entropies.get(i).
		for(List<CategoricalDataSample> sublist : sublists) {
			splittedData.add(
				new CategoricalDataModel(
						dataModel.getReferentDataModel(), // Referentni model ostaje isti
						dataModel, // Roditeljski model je prosljedjeni model
						newAttributeNames, // Imena preostalih kategorijskih atributa
						newAttributeOffsets, // Pozicije tih atributa u uzorcima
						dataModel.getTargetName(), // Ciljni atribut ostaje isti
						sublist // Uzorci koji pripadaju djelu na koji zelimo postaviti dati model
				)
			);
		}
		
		this.informationGain = gain;
		this.attributeValues = values;
	}
	
	/**
	 * Shannon entropy in bits of the target values. For example, a 3:1 mix gives about 0.8113. An
	 * empty list gives 0.
	 */
	private static double entropy(List<CategoricalDataSample> samples) {
		Map<String, Long> frequencies = samples.stream().collect(Collectors.groupingBy(s -> s.getTargetValue(), Collectors.counting()));
		double sum = 0;
		double n = samples.size();
		for(Map.Entry<String, Long> e : frequencies.entrySet()) {
			double p = e.getValue() / n;
			sum += - p * Math.log(p) / Math.log(2);
		}
		return sum;
	}

}
