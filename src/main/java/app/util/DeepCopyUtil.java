/*
 * Makes a deep copy of any object by serializing it with Java serialization into an in-memory byte
 * array and reading it back, returning null if any step fails.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public class DeepCopyUtil {
    public static Object deepCopy(Object object) {
        Object obj = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
            // This walks the whole reachable object graph; any member that is not Serializable
            // throws NotSerializableException, which is an IOException, so the method returns
            // null.
            objectOut.writeObject(object);

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream objectIn = new ObjectInputStream(byteIn);

            // Reading from a fresh stream builds new instances, so the copy shares no objects with
            // the input; transient fields come back with default values.
            obj = objectIn.readObject();

            byteOut.close();
            objectOut.close();
            byteIn.close();
            objectIn.close();
        }
        catch (OptionalDataException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // Callers must cast the result and check for null.
        return obj;
    }
}
