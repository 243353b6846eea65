package barcode.pdf417;

import c0.d_2;
import c0.f_2;
import c0.i_2;
import c0.j_2;
import c0.l_2;
import c0.m_2;
import c0.n_2;

import g0.e_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 *
 */
public final class Pdf417Reader implements j_2 {

    /**
     * Locates and decodes a PDF417 code in an image.
     *
     * @param image an image
     * @param hints decode hints that the decoding should take into account
     * @return {@link l_2} encapsulating the result of decoding a
     * barcode in the image
     * @throws i_2 if no PDF417 code was decoded
     */
    @Override
    public l_2 a(c0.c_2 image, Map<c0.e_2, ?> hints)
            throws d_2, f_2, i_2 {
        // Only the first decoded result is returned; any further codes found in the image are
        // dropped.
        l_2[] result = decodeAll(image, hints, false);
        // Absence of a result is reported as an exception, never as null.
        if (result == null || result.length == 0 || result[0] == null) {
            throw i_2.a();
        }
        return result[0];
    }

    /**
     * Resets any internal state the implementation has after a decode, to prepare it
     * for reuse.
     */
    @Override
    public void b() {
        // nothing needs to be reset
    }

    /**
     * Runs detection once, then decodes each candidate point set; the result array is empty if
     * nothing is detected.
     */
    private static l_2[] decodeAll(c0.c_2 image, Map hints, boolean multiple) throws f_2, d_2, i_2 {
        List<l_2> results = new ArrayList<>();
        v0.b_2 detectorResult = v0.a_2.c(image, hints, multiple);
        for (n_2[] points : detectorResult.b()) {
            // Indices 4 to 7 are the inner corner points; the distance bounds constrain the row
            // search of the decoder.
            e_2 decoderResults =
                    t0.j_2.i(detectorResult.a(),
                            points[4], points[5],
                            points[6], points[7],
                            minRowDistance(points), maxRowDistance(points));
            l_2 result = new l_2(decoderResults.g(), decoderResults.d(),
                    points, c0.a_2.PDF_417);
            result.h(m_2.ERROR_CORRECTION_LEVEL, decoderResults.b());
            // Extra metadata is attached only when the decoder supplied one, so consumers must
            // allow it to be absent.
            DecodeListener pdf417ResultMetadata = (DecodeListener) decoderResults.c();
            if (pdf417ResultMetadata != null) {
                result.h(m_2.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return results.toArray(new l_2[results.size()]);
    }

    /**
     * Largest vertical distance among the available corner pairs; pairs with a missing point count
     * as 0, so the result is 0 if every pair is missing.
     */
    private static int maxRowDistance(n_2[] points) {
        int result = 0;
        result = Math.max(result, rowDistance(points[0], points[4]));
        // The pairs 6-2 and 7-3 are scaled by 17/18, e.g. a distance of 36 becomes 34 under
        // integer division.
        result = Math.max(result, rowDistance(points[6], points[2]) * 17 / 18);
        result = Math.max(result, rowDistance(points[1], points[5]));
        result = Math.max(result, rowDistance(points[7], points[3]) * 17 / 18);
        return result;
    }

    private static int rowDistance(n_2 one, n_2 two) {
        return (one == null || two == null) ? 0 : (int) Math.abs(one.c() - two.c());
    }

    /**
     * Smallest vertical distance among the available corner pairs; it stays Integer.MAX_VALUE only
     * if every pair has a missing point.
     */
    private static int minRowDistance(n_2[] points) {
        int result = Integer.MAX_VALUE;
        result = Math.min(result, rowDistanceOrMax(points[0], points[4]));
        // Integer.MAX_VALUE times 17 overflows here, so for a missing 6-2 or 7-3 pair this line
        // yields a wrapped value rather than the maximum.
        result = Math.min(result, rowDistanceOrMax(points[6], points[2]) * 17 / 18);
        result = Math.min(result, rowDistanceOrMax(points[1], points[5]));
        result = Math.min(result, rowDistanceOrMax(points[7], points[3]) * 17 / 18);
        return result;
    }

    /**
     * Substitutes Integer.MAX_VALUE for a missing point so that pair cannot win the minimum.
     */
    private static int rowDistanceOrMax(n_2 one, n_2 two) {
        return (one == null || two == null) ? Integer.MAX_VALUE : (int) Math.abs(one.c() - two.c());
    }

}
