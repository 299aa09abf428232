// Stand-in for the host's new-file dialog of tests: it answers with the name and template a test puts in the data context.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.DataKey;

import java.util.function.Consumer;

public class TestDialogBuilder extends CreateFileFromTemplateDialog.Builder {
  private final TestAnswers answers;

  public TestDialogBuilder(TestAnswers answers) {
    super("");
    this.answers = answers;
  }

  @Override
  public <T> void show(String errorTitle, String selectedItem, CreateFileFromTemplateDialog.FileCreator<T> creator, Consumer<? super T> consumer) {
    if (validator == null || validator.canClose(answers.name())) consumer.accept(creator.createFile(answers.name(), answers.templateName()));
  }

  public record TestAnswers(String name, String templateName) {
    public static final DataKey<TestAnswers> KEY = DataKey.create("TestDialogBuilder.TestAnswers");
  }
}
