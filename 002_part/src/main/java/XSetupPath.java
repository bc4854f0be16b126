/**
 * Marks a page of the setup tool.
 */
public interface XSetupPath
{
}
