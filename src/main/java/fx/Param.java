/*
 * Base for named effect parameters: each holds a name, an index that stays -1 until setIndex, and
 * an owning BaseEffect callback, and subclasses report their ParamType.
 */
package fx;

public abstract class Param {
    String name = "";
    int index = -1;
    BaseEffect callback = null;

    public BaseEffect getCallback() {
        return callback;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public void setCallback(BaseEffect cb) {
        callback = cb;
    }

    public void setIndex(int i) {
        index = i;
    }

    public abstract ParamType getType();
}
