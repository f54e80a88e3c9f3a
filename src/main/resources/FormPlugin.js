// Environment script run ahead of every form script plugin (kd.bos.form.FormConfig); the stand-in host needs nothing here.
