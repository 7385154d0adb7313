// Stand-in for DataFixerUpper's DataResult (com.mojang.serialization.DataResult): a decoded/encoded value, or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> {

    record Success<R>(R value) implements DataResult<R> {
    }

    /**
     * This Error carries no partial value, so resultOrPartial gives an empty Optional on any
     * error, unlike DataFixerUpper, which returns the partial value.
     */
    record Error<R>(Supplier<String> messageSupplier) implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }

        @Override
        public String toString() {
            return "DataResult.Error[" + message() + "]";
        }
    }

    static <R> DataResult<R> success(R value) {
        return new Success<>(value);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message);
    }

    default boolean isSuccess() {
        return this instanceof Success;
    }

    default boolean isError() {
        return this instanceof Error;
    }

    /** The value if this is a success. */
    default Optional<R> result() {
        return this instanceof Success<R> s ? Optional.ofNullable(s.value()) : Optional.empty();
    }

    /** The error if this is one. */
    default Optional<Error<R>> error() {
        return this instanceof Error<R> e ? Optional.of(e) : Optional.empty();
    }

    /** The value if this is a success; otherwise hands the error message to {@code onError}. */
    default Optional<R> resultOrPartial(Consumer<String> onError) {
        if (this instanceof Error<R> e) onError.accept(e.message());
        return result();
    }

    /** The value; an error is thrown as an IllegalStateException with its message. */
    default R getOrThrow() {
        if (this instanceof Error<R> e) throw new IllegalStateException(e.message());
        return ((Success<R>) this).value();
    }

    default <R2> DataResult<R2> map(Function<? super R, ? extends R2> function) {
        if (this instanceof Success<R> s) return success(function.apply(s.value()));
        return error(((Error<R>) this).messageSupplier());
    }

    @SuppressWarnings("unchecked")
    default <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<? extends R2>> function) {
        if (this instanceof Success<R> s) return (DataResult<R2>) function.apply(s.value());
        return error(((Error<R>) this).messageSupplier());
    }
}
