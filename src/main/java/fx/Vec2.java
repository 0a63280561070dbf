/*
 * Holds a mutable 2D float point that defaults to the origin.
 */
package fx;

public class Vec2 {
    public static int MAX_POINTS=8;
    public float x=0.0f;
    public float y=0.0f;


    public Vec2(){
        x=0.0f;
        y=0.0f;
    }

    public Vec2(float x,float y){
        this.x=x;
        this.y=y;
    }

}
