// Stand-in for the RecyclerViewFastScroll library's SectionTitleProvider (com.futuremind),
// written from the app's calls: an adapter that names the section of a position.
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
