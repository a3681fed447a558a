/*
 * Gradle action that takes a Configuration and registers the inspector's afterResolve callback to
 * run on its incoming dependencies once they are resolved.
 */
package build.deps;

import com.google.android.gms.dependencies.DependencyInspector;

import org.gradle.api.Action;
import org.gradle.api.artifacts.Configuration;

public final class InspectorAction implements Action {
    public final DependencyInspector inspector;

    public InspectorAction(DependencyInspector inspector) {
        this.inspector = inspector;
    }

    @Override
    public void execute(Object o) {
        ((Configuration) o).getIncoming().afterResolve(inspector::afterResolve);
    }
}
