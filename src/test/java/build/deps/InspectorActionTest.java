/*
 * Checks that InspectorAction, run on a Gradle configuration, hooks exactly one afterResolve
 * action on its incoming dependencies and that this action reads the resolution result. fake
 * builds dynamic proxies that log each called method name into calls and capture any action passed
 * to afterResolve.
 */
package build.deps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.dependencies.DependencyAnalyzer;
import com.google.android.gms.dependencies.DependencyInspector;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.gradle.api.Action;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.artifacts.ResolvableDependencies;
import org.gradle.api.artifacts.result.ResolutionResult;
import org.junit.Test;

public class InspectorActionTest {
    private final List<String> calls = new ArrayList<>();
    private final List<Action> registered = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type, Object incoming) {
        // Unlisted methods return null; hashCode and equals get real answers so that the proxies
        // can be hashed and compared.
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            calls.add(m.getName());
            switch (m.getName()) {
                case "getIncoming": return incoming;
                case "afterResolve": registered.add((Action) args[0]); return null;
                // Each call returns a new ResolutionResult fake whose dependency and component
                // sets are empty.
                case "getResolutionResult": return fake(ResolutionResult.class, null);
                case "getAllDependencies": case "getAllComponents": return Collections.emptySet();
                case "hashCode": return 0;
                case "equals": return p == args[0];
                default: return null;
            }
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registersInspectorOnIncoming() {
        ResolvableDependencies incoming = fake(ResolvableDependencies.class, null);
        new InspectorAction(new DependencyInspector(new DependencyAnalyzer(), "app", "config"))
                .execute(fake(Configuration.class, incoming));
        assertEquals(1, registered.size());
        // Cleared so that the next check sees only the calls made by the registered action.
        calls.clear();
        registered.get(0).execute(incoming);
        assertTrue(calls.toString(), calls.contains("getResolutionResult"));
        // Only checks that EmptyAction accepts the fake without throwing.
        new EmptyAction().execute(incoming);
    }
}
