package math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/**
 * Exact non-negative fraction. Terms are BigIntegers, so products over many attributes cannot
 * overflow. Equality and order are by value, e.g. 1/4 equals 3/12.
 */
public class Fraction implements Comparable<Fraction> {
	private BigInteger numerator;
	private BigInteger denominator;

	/**
	 * With reduce false the terms are kept as given, so 3/12 prints as 3/12; with true it prints
	 * as 1/4.
	 */
	public Fraction(int numerator, int denominator, boolean reduce) {
		this(BigInteger.valueOf(numerator), BigInteger.valueOf(denominator), reduce);
	}

	private Fraction(BigInteger numerator, BigInteger denominator, boolean reduce) {
		if(denominator.signum() == 0) throw new ArithmeticException("Denominator must not be zero.");
		BigInteger gcd = reduce ? numerator.gcd(denominator) : BigInteger.ONE;
		this.numerator = numerator.divide(gcd);
		this.denominator = denominator.divide(gcd);
	}

	/**
	 * The product is reduced, e.g. 9/14 * 2/9 gives 1/7.
	 */
	public Fraction multiply(Fraction other) {
		return new Fraction(numerator.multiply(other.numerator), denominator.multiply(other.denominator), true);
	}

	public double asDouble() {
		return new BigDecimal(numerator).divide(new BigDecimal(denominator), MathContext.DECIMAL64).doubleValue();
	}

	@Override
	public int compareTo(Fraction other) {
		return numerator.multiply(other.denominator).compareTo(other.numerator.multiply(denominator));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Fraction && compareTo((Fraction)obj) == 0;
	}

	@Override
	public int hashCode() {
		Fraction reduced = new Fraction(numerator, denominator, true);
		return reduced.numerator.hashCode() * 31 + reduced.denominator.hashCode();
	}

	@Override
	public String toString() {
		return numerator + "/" + denominator;
	}
}
