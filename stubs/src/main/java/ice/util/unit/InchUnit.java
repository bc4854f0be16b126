/*
 * Stand-in for the browser engine's length units (the engine can't be had): a length in inches.
 */
package ice.util.unit;

public class InchUnit extends AbstractUnit {

    public InchUnit() {
    }

    public InchUnit(double inches) {
        setUnits(inches);
    }

    /**
     * Points in an inch (72 points).
     */
    protected double pointsPerUnit() {
        return 72.0;
    }
}
