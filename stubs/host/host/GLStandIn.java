/*
 * Stand-in for the GPU's OpenGL ES 1 context (no GL here): a GL10/GL11 whose glGetString answers a
 * renderer name and an extension string, whose glGenTextures hands out fresh ids, and which ignores
 * every drawing call (answering 0, false or null).
 */
package host;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLStandIn
{
	static int lastId = 0;

	public static GL11 create()
	{
		return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, (proxy, method, args) ->
		{
			switch (method.getName())
			{
				case "glGetString":
					// Vendor, renderer and version all get one fixed string, unlike a real GL
					// context.
					return (Integer) args[0] == GL10.GL_EXTENSIONS ? "GL_OES_texture_npot" : "GL stand-in";
				case "glGenTextures":
					for (int i = 0; i < (Integer) args[0]; i++)
					{
						if (args[1] instanceof int[])
							((int[]) args[1])[(Integer) args[2] + i] = ++lastId;
						else
							((IntBuffer) args[1]).put(i, ++lastId);
					}
					return null;
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				case "toString":
					return "GL stand-in";
			}
			Class<?> type = method.getReturnType();
			if (type == boolean.class)
				return false;
			if (type == int.class)
				return 0;
			if (type == float.class)
				return 0f;
			return null;
		});
	}
}
