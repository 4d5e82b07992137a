package pellevan.saykit.core
