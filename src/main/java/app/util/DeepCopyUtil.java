package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public class DeepCopyUtil {
    public static Object deepCopy(Object paramObject) {
        Object obj = null;
        try {
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream localObjectOutputStream = new ObjectOutputStream(localByteArrayOutputStream);
            localObjectOutputStream.writeObject(paramObject);

            ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(localByteArrayOutputStream.toByteArray());
            ObjectInputStream localObjectInputStream = new ObjectInputStream(localByteArrayInputStream);

            // Works only when the whole object graph is Serializable; otherwise the write throws
            // and null is returned.
            obj = localObjectInputStream.readObject();

            // These closes are skipped when an exception is thrown above.
            localByteArrayOutputStream.close();
            localObjectOutputStream.close();
            localByteArrayInputStream.close();
            localObjectInputStream.close();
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

        // Null both for a null argument and for any failure, so callers cannot tell them apart.
        return obj;
    }
}
