// Stand-in for React Native (not runnable on the JVM): called members only.
// The host's UI manager part: makes a view for a JS tag and sets the props JS sent through the
// manager's @ReactProp setters (a null value sets the prop's default).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    /**
     * This stub converts values only for boolean, float, int and Integer parameters and ignores
     * customType, so a prop marked customType "Color" gets the raw JS number, unlike React Native,
     * which runs it through its color converter.
     */
    public void updateProperties(T viewToUpdate, ReadableMap props) {
        Map<String, Object> values = props.toHashMap();
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop == null || !values.containsKey(prop.name())) {
                continue;
            }
            Object value = values.get(prop.name());
            Class<?> type = method.getParameterTypes()[1];
            if (type == boolean.class) {
                value = value == null ? prop.defaultBoolean() : value;
            } else if (type == float.class) {
                value = value == null ? prop.defaultFloat() : ((Number) value).floatValue();
            } else if (type == int.class) {
                value = value == null ? prop.defaultInt() : ((Number) value).intValue();
            } else if (type == Integer.class && value != null) {
                value = ((Number) value).intValue();
            }
            try {
                method.invoke(this, viewToUpdate, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("prop " + prop.name(), e);
            }
        }
    }

    public void receiveCommand(T root, String commandId, ReadableArray args) {
    }

    public void onDropViewInstance(T view) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
