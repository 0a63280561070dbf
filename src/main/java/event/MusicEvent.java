/*
 * Pairs a listener id with an arbitrary payload. The id is fixed at construction, and setBody can
 * replace the body.
 */
package event;

public class MusicEvent {
private Object body;
private int id;

    public MusicEvent(int id,Object body) {
        this.id = id;
        setBody(body);
    }

    public int getId() {
        return id;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }
}
