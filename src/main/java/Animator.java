/**
 * Handed from BaseSprite through Animation.draw to StateDef.draw; no member of it is called.
 */
public interface Animator {
}
