// Stand-in: the kind of place that the place picker offers.
package com.google.android.gms.location.places;

/**
 * Built immutable; an unset filter type stays zero.
 */
public class AutocompleteFilter {
  private final int typeFilter;

  private AutocompleteFilter(int typeFilter) {
    this.typeFilter = typeFilter;
  }

  public int getTypeFilter() {
    return typeFilter;
  }

  public static class Builder {
    private int typeFilter;

    public Builder setTypeFilter(int typeFilter) {
      this.typeFilter = typeFilter;
      return this;
    }

    public AutocompleteFilter build() {
      return new AutocompleteFilter(typeFilter);
    }
  }
}
