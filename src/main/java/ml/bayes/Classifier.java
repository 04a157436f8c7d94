/*
 * Interactive console naive Bayes classifier over a categorical dataset. main loads the training
 * samples from the single argument or a default name, prints the attributes, then reads commands
 * in a loop. Each line is either a command (exit/quit, dataset, dataset-file, laplace-smoothing=N)
 * or a parenthesised tuple of attribute values. A tuple is checked against the dataset's known
 * values; then, for each target class, the prior and per-attribute conditional probabilities are
 * computed as exact Fractions, multiplied and printed with their derivation. The class or classes
 * with the largest product are reported as MAP hypotheses, and the smoothing factor is the only
 * state kept from one line to the next.
 */
package ml.bayes;

import data.model.CategoricalDataModel;
import data.model.DataLoader;
import data.util.DataUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import math.Fraction;

public class Classifier {

	public static void main(String[] args) {
		// More than one argument gets a usage message; with no argument the default file name
		// below is used.
		if(args.length>1) {
			System.out.println("Program se pokreće bez argumenata ili uz navođenje staze do datoteke koja sadrži specifikaciju skupa uzoraka za učenje.");
			return;
		}
	
		String fileName = args.length==1?args[0] : "sport.txt";
		
		CategoricalDataModel data = DataLoader.tryLoadInternalOrFile(fileName);
			
		if(data==null) return;
		
		// With no samples the prior denominator numberOfSamples would be zero, so the dataset is
		// refused.
		if(data.getSamples().isEmpty()) {
			System.out.println("Skup uzoraka za učenje mora imati barem jedan uzorak!");
			return;
		}
	
		System.out.println("Skup uzoraka ima sljedeće atribute:");
		
		for(int i = 0; i<data.getNumberOfAttributes(); i++) {
			String aname = data.getAttributeNames()[i];
			System.out.printf("%s, koji poprima vrijednosti iz skupa %s.%n", aname,data.getDistinctAttributeValues(i));
		}
	
		// Builds an example tuple such as (v1, v2) from the first distinct value of each
		// attribute, to show the expected input format.
		StringBuilder exsb = new StringBuilder("(");
		for(int i = 0; i<data.getNumberOfAttributes(); i++) {
			if(i>0) exsb.append(", ");
			exsb.append(data.getDistinctAttributeValues(i).iterator().next());
		}
		exsb.append(")");
		
		System.out.println();
		
		System.out.println("Za izaći iz programa zadajte naredbu exit.");
		System.out.println("Za prikaz učitanog skupa primjeraka zadajte naredbu dataset.");
		System.out.println("Za prikaz sadržaja datoteke koja sadrži specifikaciju učitanog skupa zadajte naredbu dataset-file.");
		System.out.println("Da biste zatražili klasifikaciju uzorka, u retku unesite uzorak u obliku n-torke u oblim zagradama. Primjerice, na učitanom skupu mogli biste zatražiti klasifikaciju uzorka "+exsb+".");
		System.out.println("Faktor laplaceovog zagla\u0111ivanja mo\u017eete definirati sintaksom: laplace-smoothing=N, gdje je N nenegativan cijeli broj (odnosno parametar \"alfa\"; ako je 0, isklju\u010dili ste zagla\u0111ivanje što je pretpostavljena vrijednost).");
		System.out.println();

		String lapSmStr = "laplace-smoothing=";

		// null means smoothing was never set; both null and 0 give plain m/n estimates below.
		Integer lapSmFactor = null;

		try(Scanner sc = new Scanner(System.in)) {
			
			// The label lets the per-element validation loop drop the whole line and prompt again.
			l1:
			while(true) {
				System.out.print("> ");
				if(!sc.hasNextLine()) break;
				String line = sc.nextLine().trim();
				if(line.equalsIgnoreCase("exit") || line.equalsIgnoreCase("quit")) break;
				
				
				// Text after '=' that Integer.valueOf cannot parse, including an empty remainder,
				// is reported and does not change the factor; negative values are refused and the
				// previous factor is kept.
				if(line.startsWith(lapSmStr)) {
					String rest = line.substring(lapSmStr.length());
					try {
						Integer value = Integer.valueOf(rest);
						if(value<0) {
							System.out.println("Vrijednost ne može biti manja od 0.");
							continue;
						}
						lapSmFactor = value;
						System.out.println("Faktor zagla\u0111ivanja postavljen je na: "+lapSmFactor+".");
						
						continue;
					}
					catch(Exception ex) {
						System.out.println("Unos nakon znaka '=' se ne može protumačiti kao decimalni broj!");
						continue;
					}
				}
				
				if(line.equals("dataset")) {
					DataUtil.showDataset(data);
					continue;
				}
				if(line.equals("dataset-file")) {
					DataUtil.showDatasetAsFile(data);
					continue;
				}
				
				
				if(!line.startsWith("(")) {
					System.out.println("GREŠKA: Specifikacija uzorka mora započeti otvorenom oblom zagradom.");
					continue;
				}
				if(!line.endsWith(")")) {
					System.out.println("GREŠKA: Specifikacija uzorka mora završiti zatvorenom oblom zagradom.");
					continue;
				}
				
				line = line.substring(1, line.length()-1);
				// Padding each comma with spaces keeps trailing empty fields, because String.split
				// drops trailing empty strings: "a," would give one element, while "a , " gives
				// ["a ", " "]. That yields the right element count, and the empty-value check then
				// gives a precise message.
				String[] elems = line.replaceAll(",", " , ").split(",");
				if(elems.length!=data.getNumberOfAttributes()) {
					System.out.println("GREŠKA: Ntorka ima pogrešan broj elemenata. Očekivano "+data.getNumberOfAttributes()+", pronađeno "+elems.length+".");
					continue;
				}
				
				for(int i = 0; i<elems.length; i++) {
					elems[i] = elems[i].trim();
					
					if(elems[i].isEmpty()) {
						System.out.println("GREŠKA: niste naveli vrijednost za atribut "+data.getAttributeNames()[i]+".");
						continue l1;
					}
					// Only values seen in the training data are accepted, so every conditional
					// count below refers to a known value.
					if(!data.getDistinctAttributeValues(i).contains(elems[i])) {
						System.out.println("GREŠKA: za vrijednost atributa "+data.getAttributeNames()[i]+" zadali ste vrijednost "+elems[i]+", no ta nije među vrijednostima koje poprima taj atribut.");
						continue l1;
					}
				}
				
				System.out.println();
				
				// Copied into a list so that index i here matches index i in probabilities for the
				// MAP selection at the end.
				List<String> distinctTargetValues = new ArrayList<>(data.getDistinctTargetValues());
				List<Fraction> probabilities = new ArrayList<>();
				
				int numberOfSamples = data.getSamples().size();
				
				for(String target : distinctTargetValues) {
					long n = data.getSamples().stream().filter(s->s.getTargetValue().equals(target)).count();

					// Prior P(target) = n / N, the share of training samples that have this
					// target.
					Fraction ph = new Fraction((int)n, numberOfSamples, false);
					
					System.out.println("P("+data.getTargetName()+"="+target+") = "+ph);
					
					Fraction result = ph;
					
					StringBuilder sb = new StringBuilder();
					sb.append(ph);
					
					for(int i = 0; i<elems.length; i++) {
						final int fi = i;
						
						// m counts the samples with this target that also have the queried value
						// for attribute i.
						long m = data.getSamples().stream()
								.filter(s->s.getTargetValue().equals(target) && s.getAttributeValues()[fi].equals(elems[fi]))
								.count();
						
						// With smoothing factor a >= 1 the estimate is (m + a) / (n + K*a), where
						// K is the number of distinct values of the attribute. For example, m=0,
						// n=5, K=3, a=1 gives 1/8 instead of 0/5, so one unseen value no longer
						// makes the whole product zero.
						Fraction pa = (lapSmFactor!=null && lapSmFactor>=1)?new Fraction((int)m+lapSmFactor,(int)n+data.getDistinctAttributeValues(fi).size()*lapSmFactor, false):new Fraction((int)m, (int)n, false);

						StringBuilder sb2 = new StringBuilder();
						sb2.append("P("+data.getAttributeNames()[i]+"="+elems[i]+" | "+data.getTargetName()+"="+target+") = ");
						
						// For an Integer this is the same condition as above, so the formula is
						// printed exactly when the smoothed estimate was used.
						if(lapSmFactor!=null && lapSmFactor>0) {
							sb2.append("("+m+"+"+lapSmFactor+")/("+n+"+"+lapSmFactor+"*"+data.getDistinctAttributeValues(fi).size()+") = ");
						}
						
						sb2.append(pa);
						
						System.out.println(sb2);
						
						sb.append(" * "+pa);
						
						// result collects the prior times every conditional. The evidence
						// denominator shared by all classes is left out, so the value is only
						// proportional to the posterior, which is enough for ranking.
						result = result.multiply(pa);
					}
					
					sb.append(" = "+result+" = "+result.asDouble());
					probabilities.add(result);
					
					System.out.println("Aposteriorna vjerojatnost hipoteze "+data.getTargetName()+"="+target+" uz dane dokaze proporcionalna je vrijednosti:");
					System.out.println(sb);
					System.out.println();
				}
				
				// Fraction's natural ordering picks the largest product.
				Fraction maxProb = probabilities.stream().max(Comparator.naturalOrder()).get();
				
				// Every class whose product equals the maximum is kept, so exact ties are reported
				// together.
				List<String> maps = IntStream.range(0, distinctTargetValues.size()).filter(i -> probabilities.get(i).equals(maxProb)).mapToObj(i -> distinctTargetValues.get(i)).collect(Collectors.toList());
				
				if(maps.size()==1) {
					System.out.println("MAP-hipoteza je stoga ona koja uzorak smješta u razred "+maps.get(0));
				}
				else {
					System.out.println("Postoji više MAP hipoteza. Uzorak može biti smješten u bilo koji od sljedećih razreda: "+maps+".");
				}
			}
		}
	}
}
