package ro.evvono.dvt.utils;

import java.util.concurrent.atomic.AtomicLong;

import ro.evvono.dvt.interpreter.XValueHolderFactory;

public enum DistributionFunctions {

	INSTANCE;

	/**
	 * From systemC documentation: 
	 * int rtl_dist_chi_square(unsigned long * seed, int df). Chi-squared distribution with df degrees of freedom.
	 * Returns 0 and logs a warning if df <= 0.
	 */
	public long rtl_dist_chi_square(XValueHolderFactory helperFactory, AtomicLong seed, long df) {
		long i = 0;

		if (df > 0) {
			double r = chi_square(seed, df);
			if (r >= 0.0) {
				// Rounds half away from zero, symmetric for negative values.
				i = (long) (r + 0.5);
			} else {
				r = -r;
				i = (long) (r+0.5);
				i = -i;
			}
		} else {
			helperFactory.logWarning("Chi_square distribution must have positive degree of freedom");
		}
		return i;
	}

	/**
	 * From systemC documentation:
	 * int rtl_dist_erlang(unsigned long *seed, int k, int mean). The k-stage Erlangian distribution with a mean of mean.
	 * Returns 0 and logs a warning if k <= 0.
	 */
	public long rtl_dist_erlang(XValueHolderFactory helperFactory, AtomicLong seed, long k, long mean) {
		long i = 0;

		if (k > 0) {
			double r = erlangian(seed, k, mean);
			if (r >= 0.0) {
				i = (long) (r + 0.5);
			} else {
				r = -r;
				i = (long) (r + 0.5);
				i = -i;
			}
		} else {
			helperFactory.logWarning("k-stage erlangian distribution must have positive k");
		}
		return i;
	}

	/**
	 * From systemC documentation:
	 * int rtl_dist_exponential(unsigned long * seed, int mean). The exponential distribution with a mean mean.
	 * Returns 0 and logs a warning if mean <= 0.
	 */
	public long rtl_dist_exponential(XValueHolderFactory helperFactory, AtomicLong seed, long mean) {
		long i = 0;

		if (mean > 0) {
			double r = exponential(seed, mean);
			if (r >= 0.0) {
				i = (long) (r + 0.5);
			} else {
				r = -r;
				i = (long) (r + 0.5);
				i = -i;
			}
		} else {
			helperFactory.logWarning("Exponential distribution must have a positive mean");
		}
		return i;
	}

	/**
	 * From systemC documentation:
	 * int rtl_dist_normal(unsigned long * seed, int mean, int sd). The normal distribution function with a mean of mean and a standard deviation of sd.
	 */
	public long rtl_dist_normal(XValueHolderFactory helperFactory, AtomicLong seed, long mean, long sd) {
		long i = 0;

		double r = normal(seed, mean, sd);
		if (r >= 0.0) {
			i = (long)(r + 0.5);
		} else {
			r = -r;
			i = (long)(r + 0.5);
			i = -i;
		}
		return i;
	}

	/**
	 * From systemC documentation: 
	 * int rtl_dist_poisson(unsigned long * seed, int mean). The Poisson distribution with a mean of mean.
	 * Returns 0 and logs a warning if mean <= 0.
	 */
	public long rtl_dist_poisson(XValueHolderFactory helperFactory, AtomicLong seed, long mean) {
		long i = 0;

		if (mean > 0) {
			i = poisson(seed, mean);
		} else {
			helperFactory.logWarning("Poisson distribution must have a positive mean");
		}
		return i;
	}

	/**
	 * From systemC documentation: 
	 * int rtl_dist_t(unsigned long * seed, int df).t distribution with df degrees of freedom.
	 * Returns 0 and logs a warning if df <= 0.
	 */
	public long rtl_dist_t(XValueHolderFactory helperFactory, AtomicLong seed, long df) {
		long i = 0;

		if (df > 0) {
			double r = t(seed, df);
			if (r >= 0.0) {
				i = (long) (r + 0.5);
			} else {
				r = -r;
				i = (long) (r + 0.5);
				i = -i;
			}
		} else {
			helperFactory.logWarning("t distribution must have positive degree of freedom");
		}

		return i;
	}

	/**
	 * From systemC documentation:
	 * int rtl_dist_uniform(unsigned long * seed, int start, int end). Uniform distribution between start and end.
	 */
	public long rtl_dist_uniform(XValueHolderFactory helperFactory, AtomicLong seed, long start, long end) {
		if (start >= end)
			return start;

		long i;
		
		// End is made inclusive by incrementing it. Example: start=3, end=5 scales to [3,6), which
		// truncates to 3, 4 or 5.
		if (end != Long.MAX_VALUE) {
			end++;
			
			double r = uniform(seed, start, end);
			if (r >= 0.0) {
				i =(long)r;
			} else {
				// A cast truncates toward zero, so negative values are shifted down by one first.
				i =(long)(r - 1);
			}
			
			if (i < start)
				i = start;
			if (i >= end)
				i = end - 1;
		} else if (start != Long.MIN_VALUE) {
			start--;
			
			double r = uniform(seed, start, end) + 1;
			if (r >= 0.0) {
				i = (long) r;
			} else {
				i = (long) (r - 1);
			}
			
			if (i <= start)
				i = start + 1;
			if (i > end)
				i = end;
		} else {
			double r = (uniform(seed, start, end) + 2147483648.0) / 4294967295.0;
			r = r * 4294967296.0 - 2147483648.0;
			if (r >= 0.0) {
				i = (long) r;
			} else {
				i = (long) (r - 1);
			}
		}
		return i;
	}

	private double uniform(AtomicLong seed, long start, long end) {
		// A zero seed is replaced by a fixed value so the generator never starts from zero.
		if (seed.get() == (long)0) {
			seed.set((long)259341593);
		}
		// 32-bit linear congruential step, then a fold into the signed 32-bit range, so the
		// caller's seed always holds a signed 32-bit value.
		seed.set((seed.get() * (long)69069 + (long)1) & 0x00000000ffffffffl);
		if (seed.get() > (long)2147483647)
			seed.set(seed.get() - 4294967296l);
		long u_stemp = seed.get() & 0x00000000ffffffffl;
		// Shifting keeps the top 23 bits as the mantissa, and 0x3F800000 is the exponent of 1.0f,
		// so the bits form a float in [1,2).
		u_stemp = (u_stemp >> 9) | 0x3F800000l; // u_stemp now in [1,2)
		double c = Float.intBitsToFloat((int) u_stemp);
		double d = 1.1920928955078125e-07;
		c = c + c*d; // c now in [1,2+2e-7)
		return(c - 1.0) *(end - start) + start;
	}

	private double normal(AtomicLong seed, long mean, long deviation) {
		double s = 1.0;
		double v1 = 0.0;
		// Polar method: pairs outside the unit circle are rejected, and s == 0 is rejected because
		// log(0) is not finite.
		while (s >= 1.0 || s == 0.0) {
			v1 = uniform(seed, -1, 1);
			final double v2 = uniform(seed, -1, 1);
			s = v1 * v1 + v2 * v2;
		}
		s = v1 * StrictMath.sqrt(-2.0 * StrictMath.log(s) / s);
		return s * deviation + mean;
	}

	private double exponential(AtomicLong seed, long mean) {
		double n = uniform(seed, 0, 1);
		// A zero draw is returned as is, avoiding log(0).
		if (n != 0.0) {
			n = -StrictMath.log(n) * mean;
		}
		return n;
	}

	private long poisson(AtomicLong seed, long mean) {
		double p;
		long n = 0;

		p = StrictMath.exp(-mean);

		double q = uniform(seed, 0, 1);
		// Uniform draws are multiplied until the product falls to exp(-mean) or below; the count
		// of extra draws is the result.
		while (p < q) {
			++n;
			q *= uniform(seed, 0, 1);
		}

		return n;
	}

	private double chi_square(AtomicLong seed, long degOfFree) {
		double x;

		// An odd df adds one squared normal; each further pair of degrees adds 2*Exp(1). Example:
		// df=5 takes one normal and two exponentials.
		if (degOfFree % 2 == 1) {
			x = normal(seed, 0, 1);
			x *= x;
		} else {
			x = 0.0;
		}

		for (int k = 2; k <= degOfFree; k += 2) {
			x += 2.0 * exponential(seed, (long)1);
		}
		return x;
	}

	private double t(AtomicLong seed, long degOfFree) {
		// The chi-square draws consume the seed before the normal draw, so this order fixes the
		// sequence.
		double chi2 = chi_square(seed, degOfFree);
		double root = StrictMath.sqrt(chi2 / (double) degOfFree);
		return normal(seed, 0, 1) / root;
	}

	private double erlangian(AtomicLong seed, long k, long mean) {
		double x = 1;

		for (int i = 1; i <= k; i++) {
			x *= uniform(seed, 0, 1);
		}

		// The sum of k exponentials is divided by k so the result has the given mean.
		return -mean * StrictMath.log(x) / k;
	}
}
