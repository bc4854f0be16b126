/*
 * Stand-in for the browser engine's length units (the engine can't be had): a length held in
 * points (72 to the inch), read and written in the unit of the subclass.
 */
package ice.util.unit;

public abstract class AbstractUnit {

    private double points;

    /**
     * Points in one of this unit.
     */
    protected abstract double pointsPerUnit();

    /**
     * The length in points.
     */
    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    /**
     * The length in this unit.
     */
    public double getUnits() {
        return points / pointsPerUnit();
    }

    public void setUnits(double units) {
        points = units * pointsPerUnit();
    }
}
