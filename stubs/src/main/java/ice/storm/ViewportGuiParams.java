/*
 * Stand-in for the browser engine (the engine can't be had): the window features of a viewport.
 * Sizes of 0 mean "not given".
 */
package ice.storm;

public class ViewportGuiParams {

    public boolean menubar = true;

    public boolean toolbar = true;

    public boolean location = true;

    public boolean status = true;

    public boolean resizable = true;

    public int width;

    public int height;

    public int left;

    public int top;
}
