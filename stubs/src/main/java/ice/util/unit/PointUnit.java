/*
 * Stand-in for the browser engine's length units (the engine can't be had): a length in points.
 */
package ice.util.unit;

public class PointUnit extends AbstractUnit {

    public PointUnit() {
    }

    public PointUnit(double points) {
        setUnits(points);
    }

    /**
     * Points in a point.
     */
    protected double pointsPerUnit() {
        return 1.0;
    }
}
