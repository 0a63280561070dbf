package scene;

import android.opengl.Matrix;

// A 4x4 matrix rotate/scale/translate matrices only.
public class Matrix4 
{
	public float[] values = null;
	
	// creates a identity matrix
	public Matrix4() { values = new float[16]; Matrix.setIdentityM(values, 0 );	 }

    // constructs a orthographic matrix
    public static Matrix4 ortho( float left, float right, float top, float bottom )
    {
        float[] M1 = new float[16];
        // Near and far are passed as 1000 and -1000, and top and bottom are swapped into orthoM's
        // order.
        Matrix.orthoM(M1, 0, left, right, bottom, top, 1000, -1000 );
        return new Matrix4( M1 );
    }
    
    // multiples with the other matrix
    public static Matrix4 multiply( Matrix4 left, Matrix4 right )
    {
    	float[] result = new float[16];
    	// Computes left times right in column-major order, so right is applied to a vector first.
    	Matrix.multiplyMM(result, 0, left.values, 0, right.values, 0 );
    	return new Matrix4( result );
    }

    // multiply vector with matrix
    public static Color2 transformVector(Matrix4 m, Color2 v )
    {
        // The four components are treated as a homogeneous vector; w is not normalised afterwards.
        float[] M1 = new float[]{ v.r, v.g, v.b, v.a };
        float[] M2 = new float[4];
        Matrix.multiplyMV(M2, 0, m.values, 0, M1, 0 );
        return new Color2( M2[0], M2[1], M2[2], M2[3] );
    }
    
	// creates a matrix from the given values
	public Matrix4(float[] values)
	{
		// Keeps the array itself, so later writes to it change this matrix.
		this.values = values;
	}
	
    // sets the identity matrix.
    public void setIdentity()
    {
    	Matrix.setIdentityM(values,0);
    }
	
    // rotates the current value axis by the given angle
	public void rotateAxis( Vector3 axis, float angle )
	{
		Matrix.rotateM(values, 0, angle, axis.x, axis.y, axis.z );
	}

    // writes the rotation part of the matrix from the given quaternion, the other elements are kept
    public void setFromQuaternion( Color2 qua )
    {
        float x = qua.r;
        float y = qua.g;
        float z = qua.b;
        float w = qua.a;

        float x2 = x * x;
        float xy = x * y;
        float xz = x * z;
        float xw = x * w;
        float y2 = y * y;
        float yz = y * z;
        float yw = y * w;
        float z2 = z * z;
        float zw = z * w;

        // Example: the identity quaternion (0,0,0,1) gives 1 on the diagonal and 0 elsewhere.
        values[0] = 1.0f - 2.0f * (y2 + z2);
        values[4] =        2.0f * (xy - zw);
        values[8] =        2.0f * (xz + yw);

        values[1] =        2.0f * (xy + zw);
        values[5] = 1.0f - 2.0f * (x2 + z2);
        values[9] =        2.0f * (yz - xw);

        values[2] =        2.0f * (xz - yw);
        values[6] =        2.0f * (yz + xw);
        values[10] = 1.0f - 2.0f * (x2 + y2);
    }

	/**
	 * Multiplies in place, so the scale applies before any translation that is already in the
	 * matrix.
	 */
	public void scaleXY( Vector2 scale )
	{
		Matrix.scaleM(values, 0, scale.x, scale.y, 1.0f );
	}

    public void scaleXYZ( Vector3 scale )
    {
        Matrix.scaleM(values, 0, scale.x, scale.y, scale.z );
    }
	
	public void translateXY( Vector2 translation )
	{
		Matrix.translateM(values, 0, translation.x, translation.y, 0.0f );
	}

    public void translateXYZ( Vector3 translation )
    {
        Matrix.translateM(values, 0, translation.x, translation.y, translation.z);
    }
	
	public Matrix4 transpose()
	{
		Matrix4 result = new Matrix4();
		Matrix.transposeM( result.values, 0, values, 0);
		return result;
	}
}
