// Stand-in for the host platform's drawing helper, which no registry serves: only the call this
// library makes, written from that call.
package capsis.commongui.util;

import java.awt.Shape;
import java.awt.geom.Path2D;

public class Tools {

	/** The path through the first n points, closed when asked. */
	public static Shape getPolygon2D(double[] x, double[] y, int n, boolean closed) {
		Path2D.Double path = new Path2D.Double();
		path.moveTo(x[0], y[0]);
		for (int i = 1; i < n; i++) path.lineTo(x[i], y[i]);
		if (closed) path.closePath();
		return path;
	}
}
