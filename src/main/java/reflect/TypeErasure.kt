/*
 * Computes the JVM erasure of a Kotlin reflection type as a KClass. typeErasure takes the type's
 * classifier, and classifierErasure maps a class to itself and a type parameter to the erasure of
 * one of its upper bounds, recursing when that bound is itself a type parameter. The file-level
 * suppression lets the code reach the reflection library's internal types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package reflect

import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind

internal fun KClassifier.classifierErasure(): KClass<*> = when (this) {
    is KClass<*> -> {
        this
    }
    is KTypeParameter -> {
        // Type parameter erasure is the erasure of its first class (non-interface, non-annotation) upper bound,
        // else of its first upper bound, else Any.
        this.upperBounds.firstOrNull {
            val classDescriptor = (it as KTypeImpl).type.constructor.declarationDescriptor as? ClassDescriptor
            // Example: for T : Comparable<T>, no bound is a class because Comparable is an
            // interface, so the first bound is used and T erases to Comparable.
            classDescriptor != null && classDescriptor.kind != ClassKind.INTERFACE && classDescriptor.kind != ClassKind.ANNOTATION_CLASS
        }?.typeErasure() ?: upperBounds.firstOrNull()?.typeErasure() ?: Any::class
    }
    else -> throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
}

internal fun KType.typeErasure(): KClass<*> = classifier?.classifierErasure() ?: throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
