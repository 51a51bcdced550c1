/*
 * Immutable pair of a path and an optional route appended after it; concatRoute returns a new link
 * instead of changing this one.
 */
package com.avast.business.link;

public class RelativeLink {

	private final String path;
	private final String route;

	public RelativeLink(String path) {
		this.path = path;
		this.route = null;
	}

	public RelativeLink(String path, String route) {
		this.path = path;
		this.route = route;
	}

	public RelativeLink concatRoute(String value) {
		// A link without a route is joined as if its route were empty.
		final String currentRoute = route != null ? route : "";
		// Exactly one slash separates old route and value: #/a plus b gives #/a/b, #/ plus b gives
		// #/b, and no route plus b gives /b.
		if (currentRoute.endsWith("/")) {
			return new RelativeLink(path, currentRoute + value);
		}
		return new RelativeLink(path, currentRoute + "/" + value);
	}

	public String getPath() {
		return path;
	}

	public String getRoute() {
		return route;
	}

	@Override
	public String toString() {
		return route != null ? path + route : path;
	}
}
