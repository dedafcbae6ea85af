/*
 * newMap wraps this class's handle in a proxy of the map delegate and records the instance in
 * last, so a run reaches the map the app was given. Camera updates and icons made by the factories
 * come back as wrapped [method name, arguments] pairs, which apply decodes into a new camera
 * position. Listeners the app registers are kept by setter name and called by reflection from
 * moveCamera, or at once for the map-loaded callback. The static block runs when the class is
 * first used, which newMap ensures before any map reaches the app.
 */
package host;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Maps SDK's map renderer, which needs Google Play services: a {@link GoogleMap} whose delegate keeps
 * the camera and the markers and calls the app's listeners, so that onMapReady, map loaded (at once: nothing to render),
 * camera moves and camera idle run the app's own code on positions a run sets with {@link #moveCamera}. Marker icons
 * (BitmapDescriptorFactory) and camera updates are made by stand-in factories, as the SDK initialises them.
 */
public class MapHost {

    public static MapHost last;
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    public final List<MarkerOptions> markers = new ArrayList<>();
    /**
     * Maps a setter name to a pair of the listener's declared parameter type and the listener; a
     * later registration replaces an earlier one.
     */
    final Map<String, Object> listeners = new HashMap<>();

    static {
        // Every factory call returns its own name and arguments wrapped, so a CameraUpdate made
        // with newLatLngZoom(p, 15) carries ["newLatLngZoom", [p, 15]] for apply.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) proxy(ICameraUpdateFactoryDelegate.class,
                (method, args) -> ObjectWrapper.wrap(new Object[]{method.getName(), args})));
        BitmapDescriptorFactory.zza((zze) proxy(zze.class, (method, args) -> ObjectWrapper.wrap(new Object[]{method.getName(), args})));
    }

    interface Handler {
        Object handle(Method method, Object[] args) throws Exception;
    }

    static Object proxy(Class<?> type, Handler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (self, method, args) -> {
            // Calls without arguments arrive as an empty array; a null answer for a non-void
            // method becomes false, 0 or 0f for those primitives, a do-nothing proxy for binder
            // interfaces so the app can call on it, and null otherwise.
            Object answer = handler.handle(method, args == null ? new Object[0] : args);
            if (answer != null || method.getReturnType() == void.class) {
                return answer;
            }
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r.isInterface() && IInterface.class.isAssignableFrom(r)) return proxy(r, (m, a) -> null);
            return null;
        });
    }

    static GoogleMap newMap() {
        MapHost host = new MapHost();
        last = host;
        return new GoogleMap((IGoogleMapDelegate) proxy(IGoogleMapDelegate.class, host::handle));
    }

    Object handle(Method method, Object[] args) throws Exception {
        String name = method.getName();
        if (name.equals("getCameraPosition")) {
            return camera;
        }
        // All animateCamera variants apply the update at once; any callback or duration argument
        // is ignored.
        if (name.equals("moveCamera") || name.startsWith("animateCamera")) {
            apply((Object[]) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
            return null;
        }
        if (name.equals("addMarker")) {
            MarkerOptions options = (MarkerOptions) args[0];
            markers.add(options);
            // The marker proxy answers getPosition with the options' position and every other call
            // with its default.
            return proxy(method.getReturnType(), (m, a) -> m.getName().equals("getPosition") ? options.getPosition() : null);
        }
        if (name.startsWith("setOn") && args.length == 1) {
            listeners.put(name, new Object[]{method.getParameterTypes()[0], args[0]});
            // The map-loaded callback fires as soon as it is set, as nothing has to render.
            if (name.equals("setOnMapLoadedCallback") && args[0] != null) {
                fire(name);
            }
        }
        return null;
    }

    void apply(Object[] update) {
        String kind = (String) update[0];
        Object[] a = (Object[]) update[1];
        if (kind.equals("newCameraPosition")) {
            camera = (CameraPosition) a[0];
        } else if (kind.equals("newLatLng")) {
            // Example: at zoom 15, newLatLng(p) gives target p at zoom 15 with tilt and bearing 0;
            // update kinds not listed here leave the camera unchanged.
            camera = new CameraPosition((LatLng) a[0], camera.zoom, 0, 0);
        } else if (kind.equals("newLatLngZoom")) {
            camera = new CameraPosition((LatLng) a[0], (Float) a[1], 0, 0);
        } else if (kind.equals("zoomTo")) {
            camera = new CameraPosition(camera.target, (Float) a[0], 0, 0);
        }
    }

    /** The user drags the map to this point: camera move started, moves, then idle, as the SDK reports them. */
    public void moveCamera(double lat, double lng) {
        // The camera changes before the listeners run, so one that reads getCameraPosition sees
        // the new target; move started gets 1, the SDK's gesture reason.
        camera = new CameraPosition(new LatLng(lat, lng), camera.zoom, 0, 0);
        fire("setOnCameraMoveStartedListener", 1);
        fire("setOnCameraMoveListener");
        fire("setOnCameraIdleListener");
    }

    void fire(String setter, Object... args) {
        Object[] listener = (Object[]) listeners.get(setter);
        if (listener == null) {
            return;
        }
        // Calls the first declared method of the registered type with as many parameters as args,
        // skipping asBinder; getDeclaredMethods has no fixed order. An unregistered setter does
        // nothing.
        for (Method m : ((Class<?>) listener[0]).getDeclaredMethods()) {
            if (m.getParameterCount() == args.length && !m.getName().equals("asBinder")) {
                try {
                    m.invoke(listener[1], args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }
}
