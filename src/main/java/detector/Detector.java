/*
 * Locates a four-cornered code in a binary image and resamples it into a grid of modules. detect()
 * takes the four corners from the white-rectangle detector and counts black/white transitions
 * along the four sides. The two sides with the fewest transitions must meet at a shared corner,
 * which fixes the corner order and leaves one corner as the fourth. Transition counts toward that
 * fourth corner estimate the module counts and choose square or rectangular handling. The fourth
 * corner is then moved outward by about one module, recounted, and the final counts size the grid
 * handed to GridSampler.
 */
package detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.detector.WhiteRectangleDetector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Encapsulates logic that can detect a QR Code in an image, even if the QR Code
 * is rotated or skewed, or partially obscured.</p>
 *
 */

public final class Detector {

	/**
	 * 原始图像
	 */
	private final BitMatrix image;

	/**
	 * 探测器
	 */
	private final WhiteRectangleDetector rectangleDetector;

	// 正方形时由三个角点推算第四个角点的位置
	private ResultPoint sampleAlignmentPoint(ResultPoint a, ResultPoint b, ResultPoint c, ResultPoint d, int modulesCountX) {
		// 现在计算估计对准维度的第四个点
		float stxFloat = roundedDistance(a, b);
		// Module size is side a–b divided by the module count; from detect() that is
		// bottomLeft–topLeft over the smaller estimate.
		float modSilzdXF = stxFloat / modulesCountX;
		int stydInt = roundedDistance(c, d);
		float tempF1 = d.getX() - c.getX();
		float stydFloat = stydInt;
		float modSilzdYF = (d.getY() - c.getY()) / stydFloat;
		// First candidate moves d one module further along the unit vector from c to d. If c and d
		// round to a distance of 0, the division yields NaN or infinity, and isInside then rejects
		// this candidate.
		float tempFX = d.getX() + tempF1 / stydFloat * modSilzdXF;
		float tempFY = d.getY() + (modSilzdXF * modSilzdYF);
		ResultPoint maybeAlignment1 = new ResultPoint(tempFX, tempFY);
		float stxFloat2 = roundedDistance(a, c);
		// Second candidate repeats the step, taking the module size from side a–c and the
		// direction from b to d.
		modSilzdXF = stxFloat2 / modulesCountX;
		stydInt = roundedDistance(b, d);
		tempF1 = d.getX() - b.getX();
		stydFloat = stydInt;
		modSilzdYF = (d.getY() - b.getY()) / stydFloat;
		tempFX = d.getX() + tempF1 / stydFloat * modSilzdXF;
		tempFY = d.getY() + (modSilzdXF * modSilzdYF);
		ResultPoint maybeAlignment2 = new ResultPoint(tempFX, tempFY);
		if (isInside(maybeAlignment1)) {
			if (isInside(maybeAlignment2)) {
				int a1 = transitionsBetween(c, maybeAlignment1).getTransitions();
				int b1 = transitionsBetween(b, maybeAlignment1).getTransitions();
				int a2 = transitionsBetween(c, maybeAlignment2).getTransitions();
				int b2 = transitionsBetween(b, maybeAlignment2).getTransitions();
				// With both candidates in bounds, keep the one whose transition counts from c and
				// from b differ less, since the two sides of a square should match; a tie keeps
				// the first.
				boolean f1 = Math.abs(a1 - b1) > Math.abs(a2 - b2);
				if (f1) {
					return maybeAlignment2;
				} else {
					return maybeAlignment1;
				}
			}
			return maybeAlignment1;
		}
		// 否则，如果第二个在视觉上有效，则返回该点
		if (isInside(maybeAlignment2)) {
			return maybeAlignment2;
		}
		// Neither candidate lies in the image, so the caller keeps its uncorrected corner.
		return null;
	}

	// 长方形时由三个角点推算第四个角点的位置
	private ResultPoint sampleAlignmentPointAsym(ResultPoint a, ResultPoint b, ResultPoint c, ResultPoint d, int modulesCountX, int modulesCountY) {
		// 现在计算估计对准维度的第四个点
		float stxFloat = roundedDistance(a, b);
		float modSilzdXF = stxFloat / modulesCountX;
		int stydInt = roundedDistance(c, d);
		float tempF1 = d.getX() - c.getX();
		float stydFloat = stydInt;
		float modSilzdYF = (d.getY() - c.getY()) / stydFloat;
		float tempFX = d.getX() + tempF1 / stydFloat * modSilzdXF;
		float tempFY = d.getY() + (modSilzdXF * modSilzdYF);
		ResultPoint maybeAlignment1 = new ResultPoint(tempFX, tempFY);
		float stxFloat2 = roundedDistance(a, c);
		// Unlike the square case, side a–c is divided by the Y module count.
		modSilzdXF = stxFloat2 / modulesCountY;
		stydInt = roundedDistance(b, d);
		tempF1 = d.getX() - b.getX();
		stydFloat = stydInt;
		modSilzdYF = (d.getY() - b.getY()) / stydFloat;
		tempFX = d.getX() + tempF1 / stydFloat * modSilzdXF;
		tempFY = d.getY() + (modSilzdXF * modSilzdYF);
		ResultPoint maybeAlignment2 = new ResultPoint(tempFX, tempFY);
		if (isInside(maybeAlignment1)) {
			if (isInside(maybeAlignment2)) {
				// Each candidate is scored by how far its counts from c and b stray from the
				// expected X and Y counts; the lower total wins and a tie keeps the first.
				// Example: expected 12 and 20, counts 12/19 score 1 and 10/20 score 2, so the
				// first is kept.
				boolean f1 = Math.abs(modulesCountX - transitionsBetween(c, maybeAlignment1).getTransitions()) + Math.abs(modulesCountY - transitionsBetween(b, maybeAlignment1).getTransitions()) <= Math.abs(modulesCountX - transitionsBetween(c, maybeAlignment2).getTransitions()) + Math.abs(
						modulesCountY - transitionsBetween(b, maybeAlignment2).getTransitions());
				if (f1) {
					return maybeAlignment1;
				} else {
					return maybeAlignment2;
				}
			}
			return maybeAlignment1;
		}
		// 否则，如果第二个在视觉上有效，则返回该点
		if (isInside(maybeAlignment2)) {
			return maybeAlignment2;
		}
		return null;
	}

	// 两点间距离
	private static int roundedDistance(ResultPoint to, ResultPoint from) {
		return MathUtils.round(ResultPoint.distance(to, from));
	}

	/**
	 * <p>Increments the Integer associated with a key by one.</p>
	 */
	private static void incrementCount(Map<ResultPoint, Integer> table, ResultPoint key) {
		Integer value = table.get(key);
		// A first sighting stores 1. Because detect() passes the same corner objects, a corner
		// that ends both quietest sides reaches 2.
		table.put(key, value == null ? 1 : value + 1);
	}

	// 是否位于图像内
	private boolean isInside(ResultPoint point) {
		// x may equal 0 but y must be strictly positive; both must stay below the bitmap size.
		return point.getX() >= 0 && point.getX() < image.getWidth() && point.getY() > 0 && point.getY() < image.getHeight();
	}

	/**
	 * <p>Samples an image for a square matrix of bits of the given dimension. This is used to extract the
	 * suspected QR Code modules after we've corrected for perspective skew.</p>
	 */
	private static BitMatrix sampleGrid(BitMatrix image, ResultPoint topLeft, ResultPoint bottomLeft, ResultPoint bottomRight, ResultPoint topRight, int dimensionX, int dimensionY) throws NotFoundException {
		GridSampler sampler = GridSampler.getInstance();

		// Grid targets sit half a module in from each edge so samples land on module centres. In
		// grid-corner order they pair with the first, fourth, third and second point arguments. A
		// NotFoundException from the sampler reaches the caller.
		return sampler.sampleGrid(image, dimensionX, dimensionY, 0.5f, 0.5f, dimensionX - 0.5f, 0.5f, dimensionX - 0.5f, dimensionY - 0.5f, 0.5f, dimensionY - 0.5f, topLeft.getX(), topLeft.getY(), topRight.getX(), topRight.getY(), bottomRight.getX(), bottomRight.getY(), bottomLeft.getX(),
				bottomLeft.getY()
		);
	}

	/**
	 * <p>Counts the number of black/white transitions between two points, using something like Bresenham's algorithm.</p>
	 */
	private Transition transitionsBetween(ResultPoint from, ResultPoint to) {
		// Coordinates are truncated to whole pixels.
		int fromX = (int) from.getX();
		int fromY = (int) from.getY();
		int toX = (int) to.getX();
		int toY = (int) to.getY();
		// For lines steeper than 45 degrees the axes are swapped, so the loop always steps along
		// the longer axis; each image read swaps them back.
		boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
		if (steep) {
			int temp = fromX;
			fromX = fromY;
			fromY = temp;
			temp = toX;
			toX = toY;
			toY = temp;
		}

		int dx = Math.abs(toX - fromX);
		int dy = Math.abs(toY - fromY);
		// The error term starts at minus half the run, rounded down by the arithmetic shift: dx 5
		// gives -3.
		int error = -dx >> 1;
		int ystep = fromY < toY ? 1 : -1;
		int xstep = fromX < toX ? 1 : -1;
		int transitions = 0;
		// Colour at the start pixel; the first pass compares that pixel with itself, so it adds
		// nothing.
		boolean inBlack = image.get(steep ? fromY : fromX, steep ? fromX : fromY);
		// The walk stops before reading the end pixel, or earlier once y would pass toY. Example:
		// pixels white, black, black, white give 2 transitions.
		for (int x = fromX, y = fromY; x != toX; x += xstep) {

			boolean isBlack = image.get(steep ? y : x, steep ? x : y);
			if (isBlack != inBlack) {
				transitions++;
				inBlack = isBlack;
			}
			error += dy;
			if (error > 0) {
				if (y == toY) {
					break;
				}
				y += ystep;
				error -= dx;
			}
		}
		return new Transition(from, to, transitions);
	}

	/**
	 * Throws NotFoundException when no rectangle is found, when the two quietest sides share no
	 * corner, or when grid sampling fails.
	 */
	public DetectorResult detect() throws NotFoundException {
//探测二维码的边界框
		ResultPoint[] cornerPoints = rectangleDetector.detect();
		ResultPoint pointA = cornerPoints[0];
		ResultPoint pointB = cornerPoints[1];
		ResultPoint pointC = cornerPoints[2];
		ResultPoint pointD = cornerPoints[3];
		// 统计四条边上的黑白转换次数
		List<Transition> transitions = new ArrayList<Transition>(4);
		// A–D and B–C are never paired, so these four pairs are the sides and those two are the
		// diagonals.
		transitions.add(transitionsBetween(pointA, pointB));
		transitions.add(transitionsBetween(pointA, pointC));
		transitions.add(transitionsBetween(pointB, pointD));
		transitions.add(transitionsBetween(pointC, pointD));
		// Sorts ascending by count; equal counts keep insertion order because the sort is stable.
		Collections.sort(transitions, new TransitionComparator());
		// Sort by number of transitions. First two will be the two finder
		// patterns
		Transition transitionA = transitions.get(0);
		Transition transitionB = transitions.get(1);
		Map<ResultPoint, Integer> pointCount = new HashMap<ResultPoint, Integer>();
		incrementCount(pointCount, transitionA.getFrom());
		incrementCount(pointCount, transitionA.getTo());
		incrementCount(pointCount, transitionB.getFrom());
		incrementCount(pointCount, transitionB.getTo());
		ResultPoint bottomLeft = null;
		ResultPoint p1 = null;
		ResultPoint p0 = null;
		// 出现两次的点是两条实线边共同的角点
		for (Map.Entry<ResultPoint, Integer> entry : pointCount.entrySet()) {
			ResultPoint point = entry.getKey();
			Integer value = entry.getValue();
			// A count of 2 marks the shared corner. If the two quietest sides are opposite, every
			// corner counts once, bottomLeft stays null and the check below throws.
			if (value == 2) {
				bottomLeft = point;
			} else {
				// point 或者是左上角或右下角的点
				if (p0 == null) {
					p0 = point;
				} else {
					p1 = point;
				}
			}
		}
		if (p0 == null || bottomLeft == null || p1 == null) {
			throw NotFoundException.getNotFoundInstance();
		}
		// 对三个角点排序
		ResultPoint[] cornerPoints2 = {p0, bottomLeft, p1};
		// Reorders in place: the point opposite the longest pairwise distance goes to the middle
		// slot, and a cross-product test orders the other two.
		ResultPoint.orderBestPatterns(cornerPoints2);
		ResultPoint bottomRight;
		ResultPoint topRight;
		ResultPoint topLeft = cornerPoints2[0];
		bottomLeft = cornerPoints2[1];
		bottomRight = cornerPoints2[2];
		int dimensionTopRight;
		int dimensionRightBottom;
		// 第四个角点是不在两条实线边上的那个角点
		if (pointCount.containsKey(pointA)) {
			// The fourth corner is the one missing from pointCount; the nested checks test A, B
			// and C in turn and fall back to D.
			if (pointCount.containsKey(pointB)) {
				if (pointCount.containsKey(pointC)) {
					topRight = pointD;
				} else {
					topRight = pointC;
				}
			} else {
				topRight = pointB;
			}
		} else {
			topRight = pointA;
		}
		// 统计到第四个角点的转换次数，用于估算尺寸
		int dimensionTopLeft = transitionsBetween(bottomRight, topRight).getTransitions();
		int dimensionBottomRight = transitionsBetween(topLeft, topRight).getTransitions();
		// 奇数时加 1 取偶数，再加 2
		if ((dimensionTopLeft & 0x01) == 1) {
			dimensionTopLeft += 1;
		}
		// Examples: a count of 9 ends as 12, and 10 also ends as 12.
		dimensionTopLeft += 2;
		if ((dimensionBottomRight & 0x01) == 1) {
			dimensionBottomRight += 1;
		}
		dimensionBottomRight += 2;
		BitMatrix bits;
		ResultPoint correctedTopRight;
		int dimension;
		// 两边转换次数相近时按正方形处理
		if (4 * dimensionTopLeft < 7 * dimensionBottomRight && 4 * dimensionBottomRight < 7 * dimensionTopLeft) {
			// Square when neither estimate reaches 7/4 of the other: 12 and 20 pass (48 < 140, 80
			// < 84), while 12 and 22 fail (88 is not below 84). Here a=bottomLeft, b=topLeft,
			// c=bottomRight, d=topRight, and a null result leaves topRight as it was.
			correctedTopRight = sampleAlignmentPoint(bottomLeft, topLeft, bottomRight, topRight, Math.min(dimensionTopLeft, dimensionBottomRight));
			if (correctedTopRight != null) {
				topRight = correctedTopRight;
			}
			dimensionTopRight = transitionsBetween(bottomRight, topRight).getTransitions();
			dimensionRightBottom = transitionsBetween(topLeft, topRight).getTransitions();
			// Takes the larger recount plus one, rounded up to even: 13 gives 14 and 14 gives 16.
			dimension = Math.max(dimensionTopRight, dimensionRightBottom) + 1;
			if ((dimension & 0x01) == 1) {
				dimension += 1;
			}
			bits = sampleGrid(image, bottomRight, bottomLeft, topLeft, topRight, dimension, dimension);
		} else {
			// 否则按长方形处理
			correctedTopRight = sampleAlignmentPointAsym(bottomLeft, topLeft, bottomRight, topRight, dimensionTopLeft, dimensionBottomRight);
			if (correctedTopRight != null) {
				topRight = correctedTopRight;
			}
			dimensionTopRight = transitionsBetween(bottomRight, topRight).getTransitions();
			dimensionRightBottom = transitionsBetween(topLeft, topRight).getTransitions();
			// Each recount is rounded up to even, without the extra 2 added to the first
			// estimates.
			if ((dimensionTopRight & 0x01) == 1) {
				dimensionTopRight += 1;
			}
			if ((dimensionRightBottom & 0x01) == 1) {
				dimensionRightBottom += 1;
			}
			bits = sampleGrid(image, bottomRight, bottomLeft, topLeft, topRight, dimensionTopRight, dimensionRightBottom);
		}

		// Corners come back in the same order they were passed to sampleGrid.
		return new DetectorResult(bits, new ResultPoint[]{bottomRight, bottomLeft, topLeft, topRight});
	}

	/**
	 * Immutable record of one side: its end corners, kept as the objects passed in, and the
	 * transition count between them.
	 */
	private static final class Transition {
		private final ResultPoint from;

		ResultPoint getFrom() {
			return from;
		}

		private final ResultPoint to;

		ResultPoint getTo() {
			return to;
		}

		private final int transitions;

		public int getTransitions() {
			return transitions;
		}

		private Transition(ResultPoint from, ResultPoint to, int transitions) {
			this.from = from;
			this.to = to;
			this.transitions = transitions;
		}

		@Override
		public String toString() {
			return from + "/" + to + '/' + transitions;
		}
	}

	/**
	 * 根据转场的数量，由低到高排列二维码的点
	 */
	private static final class TransitionComparator implements Comparator<Transition>, Serializable {
		@Override
		public int compare(Transition o1, Transition o2) {
			// Subtraction cannot overflow, because counts are non-negative and bounded by the
			// pixel length of a line in the image.
			return o1.getTransitions() - o2.getTransitions();
		}
	}

	/**
	 * The rectangle detector is built once here and reused by every detect() call on this image.
	 */
	public Detector(BitMatrix image) throws NotFoundException {
		this.image = image;
		rectangleDetector = new WhiteRectangleDetector(image);
	}

}
