/*
 * Draws one or two series of air-fuel ratio samples against rpm on a black, scrollable panel. The
 * plot shows an AFR axis, an rpm axis, the target AFR line, shaded ignored rpm bands, the raw
 * samples, a fitted polynomial curve, an average line and a mouse crosshair. The setters store a
 * series, turn the pass number into a scale factor, refit the polynomial through
 * TuningSamplesUtils, raise a change flag and repaint. The inner pane's paint reads that shared
 * state, recomputes axis bounds and pixel-to-sample maps only while a flag is set, and clears the
 * flags when done. Mouse moves look up the sample under the cursor in those maps and pass its AFR
 * and rpm to the parent viewer.
 */
package com.bravetra.dragon.gui.viewer;

import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.lib.constants.DragonConstants;
import com.bravetra.dragon.lib.objects.AFR;
import com.bravetra.dragon.lib.tuning.TuningSampleBasic;
import com.bravetra.dragon.lib.tuning.TuningSamplesUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class is used to visualize afr values.
 */
public class AfrPane extends JPanel implements Comparator<TuningSampleBasic> {

	private static final long serialVersionUID = 1911664506629489132L;
	private Dimension area;
	private DrawingPane drawingPane;
	private JScrollPane scroller;
	private AFR[] targetAfrValues;

	/**
	 * Set by the setters, zoom and smoothing; paint recomputes axis bounds and rebuilds the pixel
	 * maps only while a flag is true, then clears it.
	 */
	private boolean afr1Changed = false;
	private boolean afr2Changed = false;

	private Vector<TuningSampleBasic> afr_1_Values;
	private Vector<TuningSampleBasic> afr_2_Values;

	/**
	 * Polynomial coefficients where index k multiplies rpm to the power k; paint reads indexes 0
	 * to the matching smoothing value, and null means no fit succeeded, so no curve is drawn.
	 */
	private double[] afr_1_ValueSmoothed;
	private double[] afr_2_ValueSmoothed;

	/**
	 * Polynomial degree of the last successful fit, which can differ from the degree requested
	 * when the fallback search picks another one.
	 */
	private int smoothing1 = 7;
	private int smoothing2 = 7;

	/**
	 * Rpm values whose bands are shaded; paint walks them with a forward-only index, so they must
	 * be in ascending order.
	 */
	private Vector<Integer> ignoredAres;

	private AfrViewer parent;

	/**
	 * Number of width doublings applied: zoomIn stops once this exceeds 5, allowing at most six,
	 * and zoomOut stops at zero.
	 */
	private int zoomCount = 0;

	/**
	 * Fraction of each sample's deviation from its target AFR kept when building the samples to
	 * fit.
	 */
	private double scaleFactor1;

	private double scaleFactor2;

	/**
	 * Average AFR of the scaled first series in hundredths, computed by computeMiddle and drawn as
	 * a horizontal line.
	 */
	private int middle = 0;

	public AfrPane(AfrViewer parent) {
		super(new BorderLayout(), true);
		this.parent = parent;
		setBackground(Color.black);
		// The zoom methods change this object's width and then call setSize with it.
		area = new Dimension(800, 70);
		drawingPane = new DrawingPane();

		drawingPane.setBackground(Color.black);

		drawingPane.setPreferredSize(area);
		drawingPane.setMaximumSize(area);

		scroller = new JScrollPane(drawingPane);
		add(scroller, BorderLayout.CENTER);
	}

	private class DrawingPane extends JPanel implements MouseMotionListener {
		public static final long serialVersionUID = 0L;

		private Color coordinateColor = Color.gray;
		private Color targetAfrColor = new Color(0, 255, 0, 127);

		private Color mouseColor = Color.cyan;

		private Color ignoredAreaColor = new Color(255, 0, 255, 100);

		/**
		 * Axis bounds in AFR hundredths and rpm; the large starting values let the first sample
		 * compared in paint replace them.
		 */
		int minAfr = 1111111111;
		int maxAfr = 0;
		int minRpm = 111111111;
		int maxRpm = 0;

		int drawingWidth;
		int drawingHeight;

		private int xMousePos = -1; // Last known position of the mouse, -1
									// before the first move.
		private int yMousePos = -1;

		/**
		 * Map each pixel column to the sample nearest it along the drawn raw line, for the mouse
		 * readout.
		 */
		private Hashtable<Integer, TuningSampleBasic> afr1Distribution = new Hashtable<Integer, TuningSampleBasic>();
		private Hashtable<Integer, TuningSampleBasic> afr2Distribution = new Hashtable<Integer, TuningSampleBasic>();

		public DrawingPane() {
			super(true);
			addMouseMotionListener(this);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			xMousePos = e.getX();
			yMousePos = e.getY();

			// Get the afr values at the current mouse x-position
			TuningSampleBasic ts = afr1Distribution.get(xMousePos);
			// The map only holds columns between the first and last raw samples, and only after
			// they were drawn with the change flag set, so elsewhere the readout keeps its last
			// values.
			if (ts != null) {
				parent.setAfr1(ts.getAfrAsString());
				parent.setRpm1(ts.getRpm());
			}

			if (afr_2_Values != null) {
				ts = afr2Distribution.get(xMousePos);
				if (ts != null) {
					parent.setAfr2(ts.getAfrAsString());
					parent.setRpm2(ts.getRpm());
				}
			}
			// Repaints so the crosshair follows the cursor.
			repaint();
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);

			// If no Afr values are available, do nothing
			if (afr_1_Values == null) {
				return;
			}

			// Leaves margins of 20 px on the left, 40 on the right for AFR labels, 30 on top for
			// rpm labels and 20 at the bottom.
			drawingWidth = getWidth() - 20 - 40;
			drawingHeight = getHeight() - 20 - 30;

			// Bounds are recomputed only after a data, zoom or smoothing change, not on every
			// repaint.
			if (afr1Changed || afr2Changed) {
				minAfr = 1111111111;
				maxAfr = 0;
				minRpm = 111111111;
				maxRpm = 0;

				// Determine the size (max and min rpm) of the diagram
				for (TuningSampleBasic ts : afr_1_Values) {
					if (ts.getRpm() < minRpm) {
						minRpm = ts.getRpm();
					}
					if (ts.getRpm() > maxRpm) {
						maxRpm = ts.getRpm();
					}
				}
				if (afr_2_Values != null) {
					for (TuningSampleBasic ts : afr_2_Values) {
						if (ts.getRpm() < minRpm) {
							minRpm = ts.getRpm();
						}
						if (ts.getRpm() > maxRpm) {
							maxRpm = ts.getRpm();
						}
					}
				}

				// The AFR range is fixed here whatever the samples hold; traced through the
				// rounding below, 1100 and 1600 become an axis from 1050 to 1700.
				minAfr = 1100;
				maxAfr = 1600;

				// Round the afr and rpm sizes. The idea is to have at least
				// 50-100 units more than the difference between max and min at
				// top and bottom.
				int newMinAfr = (minAfr / 100) * 100;
				int newMaxAfr = (maxAfr / 100) * 100 + 100;
				int newMinRpm = (minRpm / 1000) * 1000;
				// Example: sample rpm from 2350 to 6800 gives newMinRpm 2000 (350 below the data,
				// so kept) and newMaxRpm 7000 (only 200 above, so widened to 7300).
				int newMaxRpm = (maxRpm / 1000) * 1000 + 1000;

				if (minAfr - newMinAfr < 30) {
					minAfr = newMinAfr - 50;
				} else {
					minAfr = newMinAfr;
				}

				if (newMaxAfr - maxAfr < 30) {
					maxAfr = newMaxAfr + 50;
				} else {
					maxAfr = newMaxAfr;
				}

				if (minRpm - newMinRpm < 300) {
					minRpm = newMinRpm - 500;
				} else {
					minRpm = newMinRpm;
				}

				if (newMaxRpm - maxRpm < 300) {
					maxRpm = newMaxRpm + 300;
				} else {
					maxRpm = newMaxRpm;
				}
			}

			// First draw the AFR Coordinates
			g.setColor(coordinateColor);
			// The vertical line at the right side (where the afr values are)
			int xPos = getWidth() - 40;
			int yPos = 30;
			g.drawLine(xPos, yPos, xPos, yPos + drawingHeight);

			// Draw the afr positions
			int afrPositionCount = (maxAfr - minAfr) / 10;
			double verticalDistance = ((double) drawingHeight)
					/ afrPositionCount;
			double yPosDouble = yPos;
			Font f = g.getFont();

			int currentAfr = maxAfr;

			for (int i = 0; i < afrPositionCount + 1; i++) {
				// Multiples of 100 get a 12 px tick and a whole-number label, since the value
				// divided by 100 is an integer; multiples of 50 also get a 9 px tick, and the rest
				// a 5 px tick.
				if ((currentAfr % 100) == 0) {
					g.drawLine(xPos, (int) yPosDouble, xPos + 12,
							(int) yPosDouble);
					g.drawString(String.valueOf((maxAfr - (i * 10)) / 100),
							xPos + 12 + 4, (int) yPosDouble + f.getSize() / 2);
				}
				if ((currentAfr % 50) == 0) {
					g.drawLine(xPos, (int) yPosDouble, xPos + 9,
							(int) yPosDouble);
				} else {
					g.drawLine(xPos, (int) yPosDouble, xPos + 5,
							(int) yPosDouble);
				}
				currentAfr = currentAfr - 10;
				yPosDouble = yPosDouble + verticalDistance;
			}

			// Now draw the background areas to be ignored from the smoothing
			g.setColor(ignoredAreaColor);

			if (ignoredAres != null) {
				// Pixels per rpm across the plot width.
				double horMult = (double) drawingWidth / (maxRpm - minRpm);
				int ignoredPos = 0;

				// For every rpm value, look if the current rpm value is an
				// ignored value. If yes, set a rectangle
				for (int rpm = minRpm; rpm <= maxRpm; rpm = rpm + 250) {

					// Both the rpm grid and the ignored list ascend, so the index only moves
					// forward and each ignored value is passed over once.
					while (ignoredPos < ignoredAres.size()
							&& ignoredAres.elementAt(ignoredPos).intValue() < rpm) {
						ignoredPos++;
					}
					if (ignoredPos == ignoredAres.size()) {
						break; // We have already seen all ignoredAres and these
								// will
						// never appear again
					}
					// Only exact matches are shaded, so an ignored value lying off the grid minRpm
					// + k * 250 is never drawn; each band is 250 rpm wide, centred on its value.
					if (rpm == ignoredAres.elementAt(ignoredPos).intValue()) {
						g.fillRect((int) ((rpm - minRpm - 125) * horMult) + 20,
								30, (int) (250.0 * horMult), drawingHeight);
					}
				}
			}

			// The horizontal line at the top (where the rpm values are)
			g.setColor(coordinateColor);
			xPos = 20;
			yPos = 30;
			g.drawLine(xPos, yPos, xPos + drawingWidth, yPos);

			// Draw the rpm positions
			int rpmPositionCount = (maxRpm - minRpm) / 50;
			double horizontalDistance = ((double) drawingWidth)
					/ rpmPositionCount;
			double xPosDouble = xPos;

			int currentRpm = minRpm;
			int afrPos = 0;

			// Skips target entries below the axis start; the target array must be ordered by rpm
			// and hold an entry at or above minRpm.
			AFR nextAFR = targetAfrValues[afrPos++];
			while (nextAFR.getRpm() < minRpm) {
				nextAFR = targetAfrValues[afrPos++];
			}

			// Double.MIN_VALUE is the smallest positive double and marks that no target point has
			// been placed yet, so the first match only records a start point.
			double afrYStart = Double.MIN_VALUE;
			double afrYEnd;
			double lastXPosDouble = 0;

			// From here verticalDistance means pixels per AFR hundredth rather than pixels per
			// tick.
			verticalDistance = ((double) drawingHeight)
					/ (maxAfr - minAfr);

			afrYEnd = 30 + drawingHeight
					- (nextAFR.getAfrAsInt() - minAfr) * verticalDistance;

			for (int i = 0; i < rpmPositionCount + 1; i++) {

				// Ticks are 12 px with a centred label at multiples of 1000, 9 px at multiples of
				// 500 and 5 px at multiples of 100.
				if ((currentRpm % 1000) == 0) {
					g.drawLine((int) xPosDouble, yPos, (int) xPosDouble, yPos
							- 12);
					String s = String.valueOf(minRpm + i * 50);
					g.drawString(s, (int) xPosDouble - g.getFontMetrics()
							.stringWidth(s)
							/ 2, yPos - 12 - 4);
				} else if ((currentRpm % 500) == 0) {
					g.drawLine((int) xPosDouble, yPos, (int) xPosDouble, yPos
							- 9);
				} else if ((currentRpm % 100) == 0) {
					g.drawLine((int) xPosDouble, yPos, (int) xPosDouble, yPos
							- 5);
				}

				// Draw the target afr value (if the current rpm size is a value
				// that matches our discreet data model)
				if (nextAFR.getRpm() == currentRpm) {

					if (afrYStart > Double.MIN_VALUE) {
						afrYEnd = 30
								+ drawingHeight
								- (nextAFR.getAfrAsInt() - minAfr)
								* verticalDistance;
						g.setColor(targetAfrColor);
						g.drawLine((int) lastXPosDouble, (int) afrYStart,
								(int) xPosDouble, (int) afrYEnd);
						g.setColor(coordinateColor);
					}

					afrYStart = afrYEnd;

					nextAFR = targetAfrValues[afrPos++];
					lastXPosDouble = xPosDouble;
				}

				xPosDouble = xPosDouble + horizontalDistance;
				currentRpm = currentRpm + 50;
			}

			// From here horizontalDistance means pixels per rpm rather than pixels per tick.
			horizontalDistance = (double) drawingWidth / (maxRpm - minRpm);
			// The first series must be non-empty, since its first sample is the start of both the
			// raw line and the average line.
			TuningSampleBasic ts = afr_1_Values.firstElement();
			double xStart = 20 + (ts.getRpm() - minRpm) * horizontalDistance;
			double xEnd;

			double yStart = 30 + drawingHeight - (ts.getAfr() - minAfr)
					* verticalDistance;
			double yEnd;

			int xMiddle = 0;

			// Each pixel map is rebuilt only when its dataset or zoom changed.
			if (afr1Changed) {
				afr1Distribution.clear();
			}
			if (afr2Changed) {
				afr2Distribution.clear();
			}

			// The pixel maps are rebuilt only inside this branch, so with original values hidden
			// they stay empty after being cleared.
			if (Settings.isShowOrigAfrValues()) {
				// Now draw the original afr values
				g.setColor(DragonConstants.afr1OrigColor);
				for (int i = 1; i < afr_1_Values.size(); i++) {
					ts = afr_1_Values.elementAt(i);
					xEnd = 20 + (ts.getRpm() - minRpm) * horizontalDistance;
					yEnd = 30 + drawingHeight - (ts.getAfr() - minAfr)
							* verticalDistance;
					g.drawLine((int) xStart, (int) yStart, (int) xEnd,
							(int) yEnd);
					g.fillArc((int) xEnd - 3, (int) yEnd - 3, 6, 6, 0, 360);

					if (afr1Changed) {
						TuningSampleBasic tsPrev = afr_1_Values
								.elementAt(i - 1);
						// Columns before the segment's midpoint go to the previous sample and the
						// rest to the current one; with xStart 100 and xEnd 110, xMiddle is 106,
						// so 100 to 105 map to the previous sample and 106 to 109 to the current
						// one.
						xMiddle = (int) xStart + (int) ((xEnd - xStart) / 2.0)
								+ 1;
						for (int k = (int) xStart; k < xMiddle; k++) {
							afr1Distribution.put(Integer.valueOf(k), tsPrev);
						}
						for (int k = xMiddle; k < xEnd; k++) {
							afr1Distribution.put(Integer.valueOf(k), ts);
						}
					}

					xStart = xEnd;
					yStart = yEnd;
				}
			}

			// Draw the current middle
			g.setColor(DragonConstants.middleColor);
			// The average line runs from the first sample's rpm to the last.
			int startY = (int) (30 + drawingHeight - (middle - minAfr)
					* verticalDistance);
			g.drawLine(
					(int) (20 + (afr_1_Values.firstElement().getRpm() - minRpm)
							* horizontalDistance),
					startY,
					(int) (20 + (afr_1_Values.lastElement().getRpm() - minRpm)
							* horizontalDistance), startY);

			// Draw the afr values for the now chosen function (using the
			// coefficients computed)
			if (smoothing1 > 0 && afr_1_ValueSmoothed != null) {
				// The curve is evaluated only at each sample's rpm, with rpms[k] holding rpm to
				// the power k, so it is drawn as straight segments between those points.
				g.setColor(DragonConstants.afr1Color);
				double rpm = afr_1_Values.elementAt(0).getRpm();
				double[] rpms = new double[smoothing1 + 1];
				rpms[0] = 1;
				rpms[1] = rpm;
				double afr = afr_1_ValueSmoothed[0] + afr_1_ValueSmoothed[1]
						* rpm;

				for (int k = 2; k < smoothing1 + 1; k++) {
					rpms[k] = rpms[k - 1] * rpm;
					afr = afr + afr_1_ValueSmoothed[k] * rpms[k];
				}

				xStart = (20 + (rpm - minRpm) * horizontalDistance);
				yStart = (30 + drawingHeight - (afr - minAfr) * verticalDistance);

				for (int i = 1; i < afr_1_Values.size(); i++) {

					g.setColor(DragonConstants.afr1Color);
					rpm = afr_1_Values.elementAt(i).getRpm();

					rpms[1] = rpm;
					// Evaluates the polynomial using successive powers of the
					// rpm value
					afr = afr_1_ValueSmoothed[0] + afr_1_ValueSmoothed[1] * rpm;
					for (int k = 2; k < smoothing1 + 1; k++) {
						rpms[k] = rpms[k - 1] * rpm;
						afr = afr + afr_1_ValueSmoothed[k] * rpms[k];
					}

					xEnd = (20 + (rpm - minRpm) * horizontalDistance);
					yEnd = (30 + drawingHeight - (afr - minAfr) * verticalDistance);
					g.drawLine((int) xStart, (int) yStart, (int) xEnd,
							(int) yEnd);
					xStart = xEnd;
					yStart = yEnd;
				}
			}
			// Cleared only after the first series' map has been rebuilt.
			afr1Changed = false;

			if (afr_2_Values != null) {
				// Same raw drawing and midpoint mapping as for the first series, using the second
				// pixel map.
				if (Settings.isShowOrigAfrValues()) {
					// Draw the data from the old run
					ts = afr_2_Values.elementAt(0);
					xStart = (20 + (ts.getRpm() - minRpm) * horizontalDistance);
					yStart = (30 + drawingHeight - (ts.getAfr() - minAfr)
							* verticalDistance);

					g.setColor(DragonConstants.afr2OrigColor);
					for (int i = 1; i < afr_2_Values.size(); i++) {
						ts = afr_2_Values.elementAt(i);
						xEnd = (20 + (ts.getRpm() - minRpm)
								* horizontalDistance);
						yEnd = (30 + drawingHeight - (ts.getAfr() - minAfr)
								* verticalDistance);

						g.drawLine((int) xStart, (int) yStart, (int) xEnd,
								(int) yEnd);
						g.fillArc((int) xEnd - 3, (int) yEnd - 3, 6, 6, 0, 360);

						if (afr2Changed) {

							TuningSampleBasic tsPrev = afr_2_Values
									.elementAt(i - 1);
							xMiddle = (int) xStart
									+ (int) ((xEnd - xStart) / 2.0) + 1;
							for (int k = (int) xStart; k < xMiddle; k++) {
								afr2Distribution.put(Integer.valueOf(k),
										tsPrev);
							}
							for (int k = xMiddle; k < xEnd; k++) {
								afr2Distribution.put(Integer.valueOf(k), ts);
							}
						}
						xStart = xEnd;
						yStart = yEnd;
					}
				}

				// The second fitted curve also needs degree above 1 and the last-values setting to
				// be on.
				if (smoothing2 > 1 && Settings.isShowLastAfrValues() && afr_2_ValueSmoothed != null) {
					// Draw the afr values for the now chosen function.
					g.setColor(DragonConstants.afr2Color);
					double rpm = afr_2_Values.elementAt(0).getRpm();

					double[] rpms = new double[smoothing2 + 1];
					rpms[0] = 1;
					rpms[1] = rpm;
					double afr = afr_2_ValueSmoothed[0] + afr_2_ValueSmoothed[1]
							* rpm;

					for (int k = 2; k < smoothing2 + 1; k++) {
						rpms[k] = rpms[k - 1] * rpm;
						afr = afr + afr_2_ValueSmoothed[k] * rpms[k];
					}

					xStart = (20 + (rpm - minRpm) * horizontalDistance);
					yStart = (30 + drawingHeight - (afr - minAfr) * verticalDistance);

					for (int i = 1; i < afr_2_Values.size(); i++) {

						rpm = afr_2_Values.elementAt(i).getRpm();

						rpms[1] = rpm;
						afr = afr_2_ValueSmoothed[0] + afr_2_ValueSmoothed[1]
								* rpm;

						for (int k = 2; k < smoothing2 + 1; k++) {
							rpms[k] = rpms[k - 1] * rpm;
							afr = afr + afr_2_ValueSmoothed[k] * rpms[k];
						}

						xEnd = (20 + (rpm - minRpm) * horizontalDistance);
						yEnd = (30 + drawingHeight - (afr - minAfr)
								* verticalDistance);

						g.drawLine((int) xStart, (int) yStart, (int) xEnd,
								(int) yEnd);
						xStart = xEnd;
						yStart = yEnd;
					}
				}
			}

			afr2Changed = false;

			// The crosshair is drawn only while the cursor is inside the plot rectangle.
			if (xMousePos < 20 || xMousePos > 20 + drawingWidth
					|| yMousePos < 30 || yMousePos > 30 + drawingHeight) {
				return;
			}

			g.setColor(mouseColor);
			g.drawLine(20, yMousePos, 20 + drawingWidth, yMousePos);
			g.drawLine(xMousePos, 30, xMousePos, 30 + drawingHeight);
		}
	}

	/**
	 * Fits a copy of the first series pulled toward its per-rpm target, so the stored samples are
	 * left unchanged.
	 */
	private void recomputeAfr1Coeffs(int wishSmoothing) {
		afr_1_ValueSmoothed = null;

		Vector<TuningSampleBasic> samples = new Vector<TuningSampleBasic>();
		for (TuningSampleBasic tsb : afr_1_Values) {
			// Index into the target table, which holds one entry per 250 rpm offset by one; with
			// start rpm 1000, a sample at 3000 rpm uses index 9.
			int pos = (tsb.getRpm() - Settings.getStartRpm()) / 250 + 1;
			int targetAfr = (int) (targetAfrValues[pos].getAfr() * 100);

			TuningSampleBasic tsbNew = new TuningSampleBasic(tsb.getRpm(),
					tsb.getAfr());
			// Keeps only part of the deviation: a sample of 1400 against a target of 1300 with
			// factor 0.5 becomes 1350.
			double diff = (tsbNew.getAfr() - targetAfr) * scaleFactor1;
			tsbNew.setAfr(targetAfr + (int) diff);
			samples.add(tsbNew);
		}

		this.computeMiddle(samples);

		int i, i1;

		// Tries the requested degree and then up to four higher ones, keeping the first that does
		// not throw and recording it in smoothing1.
		for (i = 0; i < 5; i++) {
			try {
				afr_1_ValueSmoothed = TuningSamplesUtils.computeCoeffsForShow(
						samples, wishSmoothing + i);
				smoothing1 = wishSmoothing + i;
				break;
			} catch (Exception e) {
				// nothing to do, just continue to try other smoothing values
			}
		}

		// Runs only if every higher degree failed, and never goes below degree 2. If this also
		// fails, afr_1_ValueSmoothed stays null and no fitted curve is drawn.
		for (i1 = 1; i1 < 5; i1++) {
			if ((wishSmoothing - i1 <= 1) || afr_1_ValueSmoothed != null) {
				break;
			}
			try {
				afr_1_ValueSmoothed = TuningSamplesUtils.computeCoeffsForShow(
						samples, wishSmoothing - i1);
				smoothing1 = wishSmoothing - i1;
				break;
			} catch (Exception e) {
				// nothing to do, just continue to try other smoothing values
			}
		}
	}

	/**
	 * Same fit as for the first series, but against a fixed target of 1300 rather than the per-rpm
	 * table, and without computing an average.
	 */
	private void recomputeAfr2Coeffs(int wishSmoothing) {
		afr_2_ValueSmoothed = null;

		Vector<TuningSampleBasic> samples = new Vector<TuningSampleBasic>();
		int targetAfr;
		for (TuningSampleBasic tsb : afr_2_Values) {
			targetAfr = 1300;

			TuningSampleBasic tsbNew = new TuningSampleBasic(tsb.getRpm(),
					tsb.getAfr());
			double diff = (tsbNew.getAfr() - targetAfr) * scaleFactor2;
			tsbNew.setAfr(targetAfr + (int) diff);
			samples.add(tsbNew);
		}

		int i, i1;

		for (i = 0; i < 5; i++) {
			try {
				afr_2_ValueSmoothed = TuningSamplesUtils.computeCoeffsForShow(
						samples, wishSmoothing + i);
				smoothing2 = wishSmoothing + i;
				break;
			} catch (Exception e) {
				// nothing to do, just continue to try other smoothing values
			}
		}

		// Same downward fallback as for the first series, stopping above degree 1.
		for (i1 = 1; i1 < 5; i1++) {
			if ((wishSmoothing - i1 <= 1) || afr_2_ValueSmoothed != null) {
				break;
			}
			try {
				afr_2_ValueSmoothed = TuningSamplesUtils.computeCoeffsForShow(
						samples, wishSmoothing - i1);
				smoothing2 = wishSmoothing - i1;
				break;
			} catch (Exception e) {
				// nothing to do, just continue to try other smoothing values
			}
		}
	}

	/**
	 * Use this to set the first afr dataset to be displayed
	 *
	 * @param afr_1_Values
	 * @param targetAfrValues
	 * @param durchgang
	 * @param smoothing
	 */
	public void setAfr_1_Values(Vector<TuningSampleBasic> afr_1_Values,
			AFR[] targetAfrValues, int durchgang, int smoothing) {
		// A null series is stored and repainted, leaving the scale factor and coefficients
		// untouched; paint then draws nothing.
		this.afr_1_Values = afr_1_Values;
		afr1Changed = true;
		this.targetAfrValues = targetAfrValues;
		if (afr_1_Values == null) {
			repaint();
			return;
		}

		// Pass 1 or lower keeps full deviation, pass 2 keeps 0.75, pass 3 keeps 0.5 and any later
		// pass keeps 0.25.
		if (durchgang <= 1) {
			scaleFactor1 = 1.0;
		} else if (durchgang == 2) {
			scaleFactor1 = 0.75;
		} else if (durchgang == 3) {
			scaleFactor1 = 0.5;
		} else {
			scaleFactor1 = 0.25;
		}

		this.recomputeAfr1Coeffs(smoothing1);
		repaint();
	}

	/**
	 * Use this to set the afr dataset to be displayed if a second graph is to
	 * be displayed
	 *
	 * @param afr_2_Values
	 * @param durchgang
	 */
	public void setAfr_2_Values(Vector<TuningSampleBasic> afr_2_Values,
			int durchgang) {
		// Null removes the second series; the flag is still raised so the axis bounds are
		// recomputed from the first series alone.
		this.afr_2_Values = afr_2_Values;

		// The same scale steps as for the first series, shifted by one pass: 1.0 up to pass 2,
		// down to 0.25 from pass 5.
		if (durchgang <= 2) {
			scaleFactor2 = 1.0;
		} else if (durchgang == 3) {
			scaleFactor2 = 0.75;
		} else if (durchgang == 4) {
			scaleFactor2 = 0.5;
		} else {
			scaleFactor2 = 0.25;
		}

		afr2Changed = true;
		if (afr_2_Values != null) {
			recomputeAfr2Coeffs(smoothing2);
		}
		repaint();
	}

	@Override
	public int compare(TuningSampleBasic ts1, TuningSampleBasic ts2) {
		// Orders samples by ascending rpm.
		return ts1.getRpm() - ts2.getRpm();
	}

	/**
	 * Decreases the number of elements displayed in one width of the viewer
	 */
	public void zoomIn() {
		if (zoomCount > 5) {
			return;
		}
		// Raising both flags makes the next paint rebuild the bounds and pixel maps for the new
		// width.
		afr1Changed = true;
		afr2Changed = true;
		area.width = area.width * 2;
		drawingPane.setSize(area);
		drawingPane.revalidate();
		scroller.revalidate();
		drawingPane.repaint();
		zoomCount = zoomCount + 1;
	}

	/**
	 * Increases the number of elements displayed in one width of the viewer
	 */
	public void zoomOut() {
		if (zoomCount == 0) {
			return;
		}
		afr1Changed = true;
		afr2Changed = true;
		area.width = area.width / 2;
		drawingPane.setSize(area);

		drawingPane.revalidate();
		scroller.revalidate();
		revalidate();
		drawingPane.repaint();
		zoomCount = zoomCount - 1;
	}

	public void smoothIn() {
		// Raises each requested degree by one up to 7, then refits from that value.
		if (smoothing1 < 7) {
			smoothing1++;
		}
		if (smoothing2 < 7) {
			smoothing2++;
		}

		afr1Changed = true;
		afr2Changed = true;

		if (afr_1_Values != null) {
			recomputeAfr1Coeffs(smoothing1);
		}
		if (afr_2_Values != null) {
			recomputeAfr2Coeffs(smoothing2);
		}
		drawingPane.repaint();
	}

	public void smoothOut() {
		// Lowers each requested degree by one down to 2, then refits.
		if (smoothing1 > 2) {
			smoothing1--;
		}
		if (smoothing2 > 2) {
			smoothing2--;
		}
		afr1Changed = true;
		afr2Changed = true;
		if (afr_1_Values != null) {
			recomputeAfr1Coeffs(smoothing1);
		}
		if (afr_2_Values != null) {
			recomputeAfr2Coeffs(smoothing2);
		}
		drawingPane.repaint();
	}

	/**
	 * Computes the middle value of the curve that connects the given samples.
	 * 
	 * @param samples
	 */
	private void computeMiddle(Vector<TuningSampleBasic> samples) {
		// Adds up the area under the line through the samples, one trapezoid per segment split
		// into a rectangle and a triangle, then divides by the rpm span to get the mean AFR.
		// Example: (2000, 1300) and (3000, 1400) give 1,300,000 plus 50,000, and divided by 1000
		// that is 1350.
		TuningSampleBasic tsb = samples.firstElement();
		int startX = tsb.getRpm();
		int startY = tsb.getAfr();
		int endX, endY;
		int triangle = 0;

		middle = 0;
		for (int i = 1; i < samples.size(); i++) {
			tsb = samples.elementAt(i);
			endX = tsb.getRpm();
			endY = tsb.getAfr();
			int diffX = endX - startX;

			if (endY > startY) {
				int square = diffX * startY;
				middle = middle + square;
				// Integer division truncates each triangle's area.
				triangle = (endY - startY) * diffX / 2;
				middle = middle + triangle;
			} else {
				int square = diffX * endY;
				middle = middle + square;
				triangle = (startY - endY) * diffX / 2;
				middle = middle + triangle;
			}
			startX = endX;
			startY = endY;
		}

		middle = (int) ((double) middle / (samples.lastElement().getRpm() - samples
				.firstElement().getRpm()));
	}

	/**
	 * Doesn't repaint, so the new bands appear on the next paint; the list must be in ascending
	 * order.
	 */
	public void setIgnoredAres(Vector<Integer> ignoredAres) {
		this.ignoredAres = ignoredAres;
	}
}
