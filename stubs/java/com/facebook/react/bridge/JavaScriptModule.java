// Stand-in for React Native's bridge: an interface whose calls go to JS (ReactContext.getJSModule records them).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
