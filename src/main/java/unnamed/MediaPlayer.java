/*
 * Operations a player offers: pausing, viewport, position, level, a per-id activity check and
 * shutdown.
 */
package unnamed;

public interface MediaPlayer
{
    public void setPaused(boolean paused);

    public void setViewport(int x, int y, int width, int height);

    public void setPosition(int x, int y);

    public void setLevel(int level);

    public boolean isActive(int id);

    public void shutdown();
}
