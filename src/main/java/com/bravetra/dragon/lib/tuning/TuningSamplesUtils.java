/*
 * Turns rpm-versus-AFR samples into least-squares polynomial coefficients. computeCoeffsForShow
 * fits a single polynomial over all samples. computeCoeffsForCorrections first fills gaps at a
 * fixed rpm step with linearizeTuningSamples, then hands the denser list to computeCoeffs, which
 * fits short overlapping segments separately for afr1 and afr2. The class holds no state, and data
 * moves only through arguments and return values.
 */
package com.bravetra.dragon.lib.tuning;

import java.util.Vector;

import umontreal.iro.lecuyer.functionfit.LeastSquares;

public class TuningSamplesUtils
{
	public static double[] computeCoeffsForShow(Vector<TuningSampleBasic> samples, int smoothing)
	{
		double[] rpms =new double[samples.size()];
		double[] afrs =new double[samples.size()];
		for(int i=0; i<rpms.length;i++)
		{
			rpms[i] = samples.elementAt(i).getRpm();
			afrs[i] = samples.elementAt(i).getAfr();
		}
		// One polynomial of degree smoothing is fitted over all samples, so smoothing has to stay
		// below the number of samples.
		return LeastSquares.getCoefficients(rpms, afrs, smoothing);
	}
	
	public static SmoothingCoeffCollection[] computeCoeffsForCorrections(Vector<TuningSample> samples, Vector<TuningSample> linearizedValues, int rpmResolution, int smoothing)
	{
		// linearizedValues is appended to and returned, so the caller's vector also ends up
		// holding the interpolated samples.
		Vector<TuningSample> linearized = linearizeTuningSamples(samples, linearizedValues, rpmResolution);
		return computeCoeffs(linearized, smoothing);
	}
	
	/**
	 * private method that uses the vector with rpm and afr values to compute the coefficients of the polynomial describing
	 * the rpm vs afr curve.
	 * @param samples The vector with the rpm and afr values. If there are 10 elements in there and smoothing == 5, there will be 2 coefficient sequnces in the return value.
	 * @param smoothing The degree of the fitted polynomial and the number of samples per segment. Must be 0 < smoothing < samples.size().
	 * @return The array of SmoothingCoeffCollection[0] = The coefficients for afr1. SmoothingCoeffCollection[1] = The coeffcients for afr2.
	 */
	private static SmoothingCoeffCollection[] computeCoeffs(Vector<TuningSample> samples, int smoothing)
	{
		// size is the segment count, the ceiling of samples.size()/smoothing: 10 samples with
		// smoothing 5 give 2, and 12 samples give 3.
		int size = samples.size()/smoothing;
		if(samples.size()%smoothing!=0)
			size++;
		
		
			SmoothingCoeffCollection afrValuesSmoothed_1 = new SmoothingCoeffCollection();
			SmoothingCoeffCollection afrValuesSmoothed_2 = new SmoothingCoeffCollection();
			// These arrays are reused by every segment, and each segment overwrites all
			// smoothing+1 slots before its fit, so no values carry over.
			double[] rpmS	= new double[smoothing+1];
			double[] afrS1	= new double[smoothing+1];
			double[] afrS2	= new double[smoothing+1];
			
			// Each segment but the last spans k*smoothing to (k+1)*smoothing inclusive, so
			// neighbours share a boundary sample and every fit gets smoothing+1 points. k stops at
			// size-2, which keeps (k+1)*smoothing below samples.size().
			for(int k=0;k<size-1;k++)
			{
				CoeffsRpms coeffsRpms1 = new CoeffsRpms(smoothing+1);
				CoeffsRpms coeffsRpms2 = new CoeffsRpms(smoothing+1);
				for(int i=k*smoothing,pos=0;i<(k+1)*smoothing;i++,pos++)
				{
					rpmS[pos]  = samples.elementAt(i).getRpm();
					afrS1[pos] = samples.elementAt(i).getAfr1();
					afrS2[pos] = samples.elementAt(i).getAfr2();
					
					coeffsRpms1.addRpm((int)(rpmS[pos]));
					coeffsRpms2.addRpm((int)(rpmS[pos]));
					
				}
				rpmS[smoothing]  = samples.elementAt((k+1)*smoothing).getRpm();
				afrS1[smoothing] = samples.elementAt((k+1)*smoothing).getAfr1();
				afrS2[smoothing] = samples.elementAt((k+1)*smoothing).getAfr2();
				
				coeffsRpms1.addRpm((int)(rpmS[smoothing]));
				coeffsRpms2.addRpm((int)(rpmS[smoothing]));
				
				coeffsRpms1.setCoeffs(LeastSquares.getCoefficients(rpmS, afrS1, smoothing));
				coeffsRpms2.setCoeffs(LeastSquares.getCoefficients(rpmS, afrS2, smoothing));

				afrValuesSmoothed_1.addCoeffPair(coeffsRpms1);
				afrValuesSmoothed_2.addCoeffPair(coeffsRpms2);
			}
			
			// last segment always ends at the last sample
			CoeffsRpms coeffsRpms1 = new CoeffsRpms(smoothing+1);
			CoeffsRpms coeffsRpms2 = new CoeffsRpms(smoothing+1);
			// The final segment takes the smoothing+1 samples ending at the last one, so it may
			// overlap the previous segment: 12 samples with smoothing 5 give segments 0..5, 5..10
			// and 6..11. At least smoothing+1 samples are needed.
			for(int i=samples.size()-smoothing-1,pos=0; i<samples.size()-1; i++,pos++)
			{
				rpmS[pos]  = samples.elementAt(i).getRpm();
				afrS1[pos] = samples.elementAt(i).getAfr1();
				afrS2[pos] = samples.elementAt(i).getAfr2();
				coeffsRpms1.addRpm((int)(rpmS[pos]));
				coeffsRpms2.addRpm((int)(rpmS[pos]));
			}
			
			rpmS[smoothing]  = samples.lastElement().getRpm();
			afrS1[smoothing] = samples.lastElement().getAfr1();
			afrS2[smoothing] = samples.lastElement().getAfr2();
			coeffsRpms1.addRpm((int)(rpmS[smoothing]));
			coeffsRpms2.addRpm((int)(rpmS[smoothing]));
			
			coeffsRpms1.setCoeffs(LeastSquares.getCoefficients(rpmS, afrS1, smoothing));
			coeffsRpms2.setCoeffs(LeastSquares.getCoefficients(rpmS, afrS2, smoothing));

			afrValuesSmoothed_1.addCoeffPair(coeffsRpms1);
			afrValuesSmoothed_2.addCoeffPair(coeffsRpms2);
			
			return new SmoothingCoeffCollection[]{afrValuesSmoothed_1, afrValuesSmoothed_2};
	}
	
	public static Vector<TuningSample> linearizeTuningSamples(Vector<TuningSample> samples, Vector<TuningSample> linearizedValues, int rpmResolution)
	{
		// firstElement throws NoSuchElementException on an empty vector; the first sample is
		// copied unchanged as the start of the output.
		TuningSample ts = samples.firstElement();
		int startRpm = ts.getRpm();
		int startAfr1 = ts.getAfr1();
		int startAfr2 = ts.getAfr2();
		TuningSample basic = new TuningSample();
		basic.setRpm(startRpm);
		basic.setAfr1(startAfr1);
		basic.setAfr2(startAfr2);
		linearizedValues.add(basic);
		for(int i=1; i<samples.size(); i++)
		{
			ts = samples.elementAt(i);
			int endRpm = ts.getRpm();
			int endAfr1 = ts.getAfr1();
			int endAfr2 = ts.getAfr2();
			// interpolate intermediate points between two consecutive samples
			for(int rpm=startRpm+rpmResolution; rpm<endRpm; rpm+=rpmResolution)
			{
				// Points lie every rpmResolution above the previous real sample and strictly below
				// the next, with each AFR interpolated linearly and rounded. From 1000 rpm/AFR 100
				// to 1250 rpm/AFR 150 with resolution 100, this gives 1100 (factor 0.4, AFR 120)
				// and 1200 (factor 0.8, AFR 140). rpmResolution must be positive or rpm never
				// advances.
				double factor = (double)(rpm-startRpm)/(double)(endRpm-startRpm);
				int afr1 = (int)Math.round((endAfr1-startAfr1)*factor + startAfr1);
				int afr2 = (int)Math.round((endAfr2-startAfr2)*factor + startAfr2);
				basic = new TuningSample();
				basic.setRpm(rpm);
				basic.setAfr1(afr1);
				basic.setAfr2(afr2);
				linearizedValues.add(basic);
			}
			// Each real sample is copied after its interpolated points, so every original sample
			// is kept in its place.
			basic = new TuningSample();
			basic.setRpm(ts.getRpm());
			basic.setAfr1(ts.getAfr1());
			basic.setAfr2(ts.getAfr2());
			linearizedValues.add(basic);
			startRpm = endRpm;
			startAfr1 = endAfr1;
			startAfr2 = endAfr2;
		}
		return linearizedValues;
	}
	
}
