/* Stand-in for Realm (io.realm): names the store a Realm opens, and whether it lives only while an instance is open. */
package io.realm;

public final class RealmConfiguration {
    final String name;
    /**
     * Never checked here, while Realm compares it with the stored file's schema version on
     * opening.
     */
    final long schemaVersion;
    final boolean inMemory;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        inMemory = builder.inMemory;
    }

    public static final class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private boolean inMemory;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder inMemory() {
            inMemory = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
