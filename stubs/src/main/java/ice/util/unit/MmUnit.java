/*
 * Stand-in for the browser engine's length units (the engine can't be had): a length in millimetres.
 */
package ice.util.unit;

public class MmUnit extends AbstractUnit {

    public MmUnit() {
    }

    public MmUnit(double millimetres) {
        setUnits(millimetres);
    }

    /**
     * Points in a millimetre (25.4 to the inch).
     */
    protected double pointsPerUnit() {
        return 72.0 / 25.4;
    }
}
