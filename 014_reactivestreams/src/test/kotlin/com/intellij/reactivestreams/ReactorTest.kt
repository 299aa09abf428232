/*
 * Tests the Reactor inspections and intentions on a small in-memory project. Each test writes stub
 * Reactor sources and a Test class whose run method holds the snippet under test. It then runs an
 * inspection or intention, found by simple class name among the registered extensions, and
 * compares the rewritten method body with the expected text. All files in one test share the
 * project and module, and body cuts the file back to the snippet so assertions see only the edited
 * statements.
 */
package com.intellij.reactivestreams

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class ReactorTest : TestApplication() {
  /**
   * Created on first use and then reused, so every addFile call in one test instance lands in the
   * same project and module.
   */
  private val project by lazy { ProjectImpl(app, dir) }
  private val module by lazy { ModuleImpl("app", project) }

  /**
   * Files go under /app/src so a stub's path, e.g. reactor/core/publisher/Flux.java, matches its
   * package declaration; trimIndent removes the shared indentation of the raw strings.
   */
  private fun addFile(path: String, text: String): PsiFile = PsiManagerImpl.getInstance(project).addFile("/app/src/$path", text.trimIndent(), module)

  /** A file with [body] as the body of method run of class Test, which imports reactor's Mono and Flux (declared with filter and map). */
  private fun test(body: String): PsiFile {
    // The stub declares only filter and map with null bodies, which is enough for the calls in the
    // snippets to resolve.
    addFile("reactor/core/publisher/Flux.java", """
      package reactor.core.publisher;
      import java.util.function.*;
      public abstract class Flux<T> {
        public final Flux<T> filter(Predicate<? super T> p) { return null; }
        public final <R> Flux<R> map(Function<? super T, ? extends R> mapper) { return null; }
      }
    """)
    // The snippet is pasted into run, where done gives it a Mono<Void> and words a Flux<String>;
    // name() supplies a Mono<String> and save() a String.
    return addFile("Test.java", """
      import reactor.core.publisher.Mono;
      import reactor.core.publisher.Flux;
      import reactor.test.StepVerifier;
      class Test {
        Mono<String> name() { return null; }
        String save() { return null; }
        void run(Mono<Void> done, Flux<String> words) {
          $body
        }
      }
    """)
  }

  /**
   * single fails unless exactly one registered inspection has that simple class name.
   */
  private fun inspection(name: String) =
    ExtensionPointName<LocalInspectionTool>("com.intellij.localInspection").extensionList.single { it.javaClass.simpleName == name }

  /**
   * Keeps the text after the run header "words) {", drops the method's and the class's closing
   * braces, and trims the indentation, leaving just the snippet lines.
   */
  private fun body(file: PsiFile) = file.text.substringAfter("words) {").substringBeforeLast("}").substringBeforeLast("}").trimIndent()

  private fun intention(name: String, file: PsiFile, at: String): Boolean {
    val intention = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList.single { it.javaClass.simpleName == name }
    // indexOf finds the first occurrence in Test.java, which is inside the snippet, so the caret
    // sits on the first matching call.
    val editor = EditorImpl(file).apply { caretModel.moveToOffset(file.text.indexOf(at)) }
    // The intention is invoked only when it reports itself available; a false result therefore
    // also means the file was left unchanged.
    return intention.isAvailable(project, editor, file).also { if (it) intention.invoke(project, editor, file) }
  }

  @Test
  fun `map on a Mono of Void is reported and replaced with then, a map on a Mono of a value is not`() {
    // Mono is declared only in this test and has only map.
    addFile("reactor/core/publisher/Mono.java", """
      package reactor.core.publisher;
      import java.util.function.Function;
      public abstract class Mono<T> {
        public final <R> Mono<R> map(Function<? super T, ? extends R> mapper) { return null; }
      }
    """)
    // Three statements: a map on Mono<Void> whose lambda ignores v, a map on a Mono<String>, and a
    // map on Mono<Void> whose lambda uses v.
    val file = test("done.map(v -> save()).subscribe();\nname().map(n -> save());\ndone.map(v -> v.toString());")
    val problems = inspection("ReactorTransformationOnMonoVoidInspection").processFile(file, InspectionManager.getInstance(project))

    // Two problems are expected: the first statement with one fix, and the third, whose lambda
    // reads v, with none; the Mono<String> map is not reported.
    assertEquals(listOf(1, 0), problems.map { it.fixes.size })
    assertEquals("Replace with 'then()'", problems.first().fixes.single().familyName)
    problems.first().fixes.single().applyFix(project, problems.first())
    // The fix wraps the lambda body in Mono.fromCallable and passes it to then; the other two
    // lines stay as they were.
    assertEquals("done.then(Mono.fromCallable(() -> save())).subscribe();\nname().map(n -> save());\ndone.map(v -> v.toString());", body(file))
  }

  @Test
  fun `a StepVerifier that is not verified is reported and the fix completes it`() {
    // Only the first chain ends without a verify call, so exactly one problem is expected.
    val file = test("StepVerifier.create(words).expectNext(\"a\");\nStepVerifier.create(words).expectComplete().verify();")
    val problems = inspection("ReactorStepVerifierNotVerifiedInspection").processFile(file, InspectionManager.getInstance(project))

    // The problem may carry several fixes, so the one wanted is picked by its family name.
    val fix = problems.single().fixes.single { it.familyName == "Add 'verifyComplete()' call" }
    fix.applyFix(project, problems.single())
    assertEquals("StepVerifier.create(words).expectNext(\"a\").verifyComplete();\nStepVerifier.create(words).expectComplete().verify();", body(file))
  }

  @Test
  fun `filter and map collapse into handle, a value returned early is followed by a return`() {
    val file = test("words.filter(w -> w.isEmpty()).map(s -> { if (s.isBlank()) return 0; return s.length(); });")

    // The caret is on map, the second call of the filter–map chain.
    assertEquals(true, intention("ReactorFilterAndMapToHandleIntention", file, "map("))
    // filter's parameter w becomes handle's element, and map's parameter s is bound to it by var s
    // = w. Each value map returned becomes sink.next, and the early one is followed by a plain
    // return.
    assertEquals("""
      words.handle((w, sink) -> {
        if (w.isEmpty()) {
          var s = w;
          if (s.isBlank()) {
            sink.next(0);
            return;
          }
          sink.next(s.length());
        }
      });
    """.trimIndent(), body(file))
  }

  @Test
  fun `filter and map on a Stream are not made handle`() {
    // lines is a java.util.stream.Stream rather than a Flux, so neither handle intention should
    // apply.
    val file = test("java.util.stream.Stream<String> lines = null;\nlines.filter(l -> l.isEmpty()).map(l -> { return l.length(); });")

    assertFalse(intention("ReactorFilterAndMapToHandleIntention", file, "map("))
    assertFalse(intention("ReactorMapToHandleIntention", file, "map("))
  }

  @Test
  fun `map with a block becomes handle whose returns and throws go to the sink`() {
    val file = test("words.map(w -> { if (w.isEmpty()) throw new IllegalStateException(); return w.length(); });")

    // No filter precedes this map, so only the map-only intention is offered.
    assertFalse(intention("ReactorFilterAndMapToHandleIntention", file, "map("))
    assertEquals(true, intention("ReactorMapToHandleIntention", file, "map("))
    // The throw becomes sink.error followed by return, and the final return value becomes
    // sink.next.
    assertEquals("""
      words.handle((w, sink) -> {
        if (w.isEmpty()) {
          sink.error(new IllegalStateException());
          return;
        }
        sink.next(w.length());
      });
    """.trimIndent(), body(file))
  }
}
