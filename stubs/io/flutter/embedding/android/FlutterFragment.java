// Stand-in for the Flutter engine's io.flutter.embedding.android.FlutterFragment: it makes a
// FlutterEngine when created, lets the subclass configure it, and shows an empty surface where
// Flutter would draw the route.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragment extends Fragment {
    protected static final String ARG_INITIAL_ROUTE = "initial_route";
    protected static final String ARG_RENDER_MODE = "flutterview_render_mode";
    protected static final String ARG_TRANSPARENCY_MODE = "flutterview_transparency_mode";

    private FlutterEngine flutterEngine;

    public static class NewEngineFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;
        private String initialRoute = "/";
        private RenderMode renderMode = RenderMode.surface;
        private TransparencyMode transparencyMode = TransparencyMode.transparent;

        public NewEngineFragmentBuilder(Class<? extends FlutterFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public NewEngineFragmentBuilder initialRoute(String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        public NewEngineFragmentBuilder renderMode(RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        public NewEngineFragmentBuilder transparencyMode(TransparencyMode transparencyMode) {
            this.transparencyMode = transparencyMode;
            return this;
        }

        public <T extends FlutterFragment> T build() {
            try {
                @SuppressWarnings("unchecked")
                T fragment = (T) fragmentClass.getDeclaredConstructor().newInstance();
                Bundle args = new Bundle();
                args.putString(ARG_INITIAL_ROUTE, initialRoute);
                args.putString(ARG_RENDER_MODE, renderMode.name());
                args.putString(ARG_TRANSPARENCY_MODE, transparencyMode.name());
                fragment.setArguments(args);
                return fragment;
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate FlutterFragment subclass (" + fragmentClass.getName() + ")", e);
            }
        }
    }

    public String getInitialRoute() {
        return getArguments() != null ? getArguments().getString(ARG_INITIAL_ROUTE) : null;
    }

    public RenderMode getRenderMode() {
        return RenderMode.valueOf(getArguments() != null
                ? getArguments().getString(ARG_RENDER_MODE, RenderMode.surface.name()) : RenderMode.surface.name());
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(context);
            configureFlutterEngine(flutterEngine);
        }
        if (getActivity() != null) {
            flutterEngine.getPlugins().attachToActivity(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        if (getRenderMode() == RenderMode.surface) {
            FlutterSurfaceView surfaceView = new FlutterSurfaceView(inflater.getContext());
            root.addView(surfaceView);
            onFlutterSurfaceViewCreated(surfaceView);
        }
        return root;
    }

    @Override
    public void onDetach() {
        if (flutterEngine != null) {
            flutterEngine.getPlugins().detachFromActivity();
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            cleanUpFlutterEngine(flutterEngine);
            flutterEngine.destroy();
            flutterEngine = null;
        }
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void onFlutterSurfaceViewCreated(FlutterSurfaceView flutterSurfaceView) {
    }

    /** The back key goes to Flutter's navigator (the "flutter/navigation" channel's popRoute). */
    public void onBackPressed() {
        if (flutterEngine != null) {
            new io.flutter.plugin.common.MethodChannel(flutterEngine.getDartExecutor(), "flutter/navigation")
                    .invokeMethod("popRoute", null);
        }
    }

    public void onTrimMemory(int level) {
    }

    public void onUserLeaveHint() {
    }
}
