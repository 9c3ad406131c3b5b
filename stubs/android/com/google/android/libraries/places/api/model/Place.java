// Stand-in for Google Places' Place (place-search service; not rebuilt).
package com.google.android.libraries.places.api.model;

/** A place as the picker returns it: only the fields that were asked for are set. */
public final class Place {
    public enum Field {
        /**
         * Only ID and NAME exist here, where Google Places offers many more fields, such as
         * ADDRESS and LAT_LNG.
         */
        ID, NAME
    }

    private final String id;
    private final String name;

    private Place(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + "}";
    }

    public static final class Builder {
        private String id;
        private String name;

        private Builder() {
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Place build() {
            return new Place(id, name);
        }
    }
}
