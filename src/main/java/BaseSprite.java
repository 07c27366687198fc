/*
 * Abstract base that holds an x/y position, an Animator and an array of Image frames.
 */
import javax.microedition.lcdui.Image;

public abstract class BaseSprite
{
    public int posX;
    public int posY;
    public Animator animator;
    public Image[] frames;
    
    public BaseSprite(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
    }
}
